/*
 * Turns voice scene data into JSON. makeScenceJson builds a scene object from a scene id, a
 * command map and two kinds of fuzzy word maps. convertToJson reads a JSON asset, keeps five of
 * its top-level fields and writes them to a file. Both use org.json and iterate HashMaps, so key
 * order in the output is not fixed.
 */
package com.obnedor.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
	
	
	/**
	 * 
	 * @param sceneId 会话标识
	 * @param commandsMap 命令词映射 key 命令词 value 功能
	 * @param fuzzyWordsMap1 模糊词映射 key 模糊词 value 功能A
	 * @param fuzzyWordsMap2 模糊词映射 key 模糊词 value 功能B
	 * @return 生成json
	 * @throws JSONException 
	 */
	public static JSONObject makeScenceJson(String sceneId,HashMap<String, String[]> commandsMap,HashMap<String, String[]> fuzzyWordsMap1,HashMap<String,ArrayList<String[]>> fuzzyWordsMap2) throws JSONException{
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("_scene", sceneId);
		// _commands is added only for a non-null, non-empty map; each key maps to a JSON array of
		// its strings in the same order, e.g. {"play":["a","b"]}.
		if(commandsMap != null && commandsMap.size() > 0){
			JSONObject commands = new JSONObject();
			Set<String> keys = commandsMap.keySet();
			Iterator<String> iterator = keys.iterator();
			while(iterator.hasNext()){
				String key = iterator.next();
				String[] values = commandsMap.get(key);
				JSONArray array = new JSONArray();	
				for(int i = 0;i < values.length;i++){
					array.put(values[i]);
				}
				commands.put(key, array);
			}
			jsonObject.put("_commands", commands);
		}
		
		// Both fuzzy maps write into one _fuzzy_words object, so a key present in both ends up
		// with the value from fuzzyWordsMap2, which is put later.
		if((fuzzyWordsMap1 != null && fuzzyWordsMap1.size() > 0) || (fuzzyWordsMap2 != null && fuzzyWordsMap2.size() > 0)){
			JSONObject fuzzy = new JSONObject();
			if(fuzzyWordsMap1 != null){
				Set<String> keys = fuzzyWordsMap1.keySet();
				Iterator<String> iterator = keys.iterator();
				while(iterator.hasNext()){
					String key = iterator.next();
					String[] values = fuzzyWordsMap1.get(key);
					JSONArray array = new JSONArray();	
					for(int i = 0;i < values.length;i++){
						array.put(values[i]);
					}
					fuzzy.put(key, array);
				}
			}
			if(fuzzyWordsMap2 != null){
				Set<String> keys = fuzzyWordsMap2.keySet();
				Iterator<String> iterator = keys.iterator();
				while(iterator.hasNext()){
					String key = iterator.next();
					ArrayList<String[]> values = fuzzyWordsMap2.get(key);
					JSONObject arrays = new JSONObject();
					for(int i = 0;i < values.size();i++){
						String[] strings = values.get(i);
						JSONArray array2 = new JSONArray();
						for(int j = 0;j < strings.length;j++){
							array2.put(strings[j]);
						}
						// Each inner array is keyed by its own first element and still contains
						// it: for key k with [["a","b"],["c"]] this gives k:{a:[a,b],c:[c]}. Every
						// array needs at least one element, and a repeated first element keeps
						// only the last array.
						arrays.put(strings[0], array2);
					}
					fuzzy.put(key, arrays);
				}
			}
			
			jsonObject.put("_fuzzy_words", fuzzy);
		}
		
		return jsonObject;
	}
	/**
	 * 读取assets中的Json文件,取出部分字段后写入指定路径
	 * @param context
	 * @param assetUrl assets中的文件路径
	 * @param pathToSave 保存的文件路径
	 */
	public void convertToJson(Context context , String assetUrl , String pathToSave){
		InputStream inputStream;
		try {
			inputStream = context.getAssets().open(assetUrl);
			if(inputStream != null){
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				byte[] bytes = new byte[1024];
				int length = 0;
				String string = null;
				// Copies the asset into memory 1024 bytes at a time until read returns -1.
				while ((length = inputStream.read(bytes)) != -1) {
					outputStream.write(bytes, 0, length);
					bytes = new byte[1024];
				}
				outputStream.flush();
				outputStream.close();
				
				byte[] data = outputStream.toByteArray();
				// Decoded with the platform default charset.
				string = new String(data);
				inputStream.close();
				try {
					JSONObject jsonObject = new JSONObject(string);
					JSONObject newJSonObject = new JSONObject();
					// getString and getJSONObject throw JSONException when a field is missing,
					// which is caught below, so no file is written unless all five fields exist.
					newJSonObject.put("_appname", jsonObject.getString("_appname"));
					newJSonObject.put("_appid", jsonObject.getString("_appid"));
					newJSonObject.put("_appstore", jsonObject.getString("_appstore"));
					newJSonObject.put("_video", jsonObject.getJSONObject("_video"));
					newJSonObject.put("_commands", jsonObject.getJSONObject("_commands"));
					FileOutputStream fileOutputStream = new FileOutputStream(new File(pathToSave));
					fileOutputStream.write(newJSonObject.toString().getBytes());
					fileOutputStream.flush();
					fileOutputStream.close();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
