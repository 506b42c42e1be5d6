/*
 * Wraps android.util.Log. Info and debug messages are emitted only while DEBUG is true, which this
 * constant always is, and error messages are always emitted. Each method catches
 * MissingFormatArgumentException, logs it as an error and sends the original message once more.
 */
package com.lorvirel.edu.tvplayer.util;

import android.util.Log;

import java.util.MissingFormatArgumentException;

public class Log_TvPlayer {

	public static final Boolean DEBUG = true;

	public static void i(String TAG,String msg){
		try {
			if(DEBUG){
				Log.i(TAG, msg);
			}
		} catch (MissingFormatArgumentException e) {
			Log.e(TAG, "vitamio.Log", e);
			Log.i(TAG, msg);
		}
	}
	
	public static void d(String TAG,String msg){
		try {
			if(DEBUG){
				Log.d(TAG, msg);
			}
		} catch (MissingFormatArgumentException e) {
			Log.e(TAG, "vitamio.Log", e);
			Log.d(TAG, msg);
		}
	}
	
	public static void e(String TAG,String msg){
		try {
			Log.e(TAG, msg);
		} catch (MissingFormatArgumentException e) {
			Log.e(TAG, "vitamio.Log", e);
			Log.e(TAG, msg);
		}
	}
	
}
