/*
 * Lazily creates one shared BitmapUtils on the first call and returns that same instance to every
 * later caller.
 */
package com.lorvirel.edu.lexue.frontend.util;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

/**
 * 全局共用一个 BitmapUtils
 */
public class BitmapHelp {

	private static BitmapUtils bitmapUtils;

	public static BitmapUtils getBitmapUtils(Context appContext) {
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(appContext.getApplicationContext());
		}
		return bitmapUtils;
	}
}
