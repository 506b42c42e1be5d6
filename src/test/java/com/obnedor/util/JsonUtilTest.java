/*
 * Tests JsonUtil's two scene builders under Robolectric. makeScenceJson is fed in-memory maps and
 * its JSONObject is read back key by key. convertToJson reads an asset through the test
 * Application and writes to a file path, and the test then checks the file's exact text or that no
 * file exists. The two tests share no state.
 */
package com.obnedor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * 语音场景JSON：makeScenceJson 的三个键，convertToJson 从 assets（src/test/assets，由aapt打进资源包）复制五个字段
 */
@RunWith(RobolectricTestRunner.class)
public class JsonUtilTest {

	@Test
	public void makeScenceJson() throws Exception {
		HashMap<String, String[]> commands = new HashMap<String, String[]>();
		commands.put("open", new String[] { "a", "b" });
		HashMap<String, String[]> fuzzy1 = new HashMap<String, String[]>();
		fuzzy1.put("k1", new String[] { "x" });
		// "dup" is put in both fuzzy maps so the assertion below can show which map wins for a
		// shared key.
		fuzzy1.put("dup", new String[] { "old" });
		HashMap<String, ArrayList<String[]>> fuzzy2 = new HashMap<String, ArrayList<String[]>>();
		// Traced through the expected value: grouping by first word gives d→[d,e], then d→[d,f]
		// replaces it, and g→[g], so "dup" becomes {"d":["d","f"],"g":["g"]}.
		fuzzy2.put("dup", new ArrayList<String[]>(Arrays.asList(new String[] { "d", "e" }, new String[] { "d", "f" },
				new String[] { "g" })));
		JSONObject json = JsonUtil.makeScenceJson("scene1", commands, fuzzy1, fuzzy2);
		assertEquals("scene1", json.getString("_scene"));
		assertEquals("[\"a\",\"b\"]", json.getJSONObject("_commands").getJSONArray("open").toString());
		JSONObject fuzzy = json.getJSONObject("_fuzzy_words");
		assertEquals("[\"x\"]", fuzzy.getJSONArray("k1").toString());
		// 第二个映射的同名键取代第一个；每组以首个词为键，后出现的同名组取代前一个
		assertEquals("{\"d\":[\"d\",\"f\"],\"g\":[\"g\"]}", fuzzy.getJSONObject("dup").toString());

		// Empty commands, a null first fuzzy map and an empty second map give only _scene, so
		// empty or null inputs add neither a _commands nor a _fuzzy_words key.
		json = JsonUtil.makeScenceJson("s", new HashMap<String, String[]>(), null,
				new HashMap<String, ArrayList<String[]>>());
		assertEquals("{\"_scene\":\"s\"}", json.toString());
	}

	@Test
	public void convertToJson() throws Exception {
		File out = File.createTempFile("scene", ".json");
		// createTempFile makes the file, so it is deleted first: the path should only exist if
		// convertToJson writes it.
		out.delete();
		// The comparison is on the exact text, so the five keys must come out in this order with
		// no whitespace.
		new JsonUtil().convertToJson(RuntimeEnvironment.getApplication(), "voice/scene.json", out.getPath());
		// 只取五个字段
		assertEquals("{\"_appname\":\"lexue\",\"_appid\":\"7\",\"_appstore\":\"huan\",\"_video\":{\"play\":[\"p\"]},"
				+ "\"_commands\":{\"next\":[\"n\"]}}", new String(Files.readAllBytes(out.toPath()), "UTF-8"));

		// 缺少 _video 时什么都不写
		out.delete();
		new JsonUtil().convertToJson(RuntimeEnvironment.getApplication(), "voice/scene_novideo.json", out.getPath());
		// convertToJson must return normally here, because an exception would fail the test, and
		// it must leave no file behind.
		assertFalse(out.exists());
	}
}
