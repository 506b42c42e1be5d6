// Stand-in for xUtils 2's LogUtils (not served): the forms the code calls, written to android.util.Log.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

	/**
	 * A fixed tag; xUtils 2 builds the tag from the calling class and method.
	 */
	private static final String TAG = "LogUtils";

	public static void d(String content) {
		Log.d(TAG, content);
	}

	public static void i(String content) {
		Log.i(TAG, content);
	}

	public static void e(String content) {
		Log.e(TAG, content);
	}
}
