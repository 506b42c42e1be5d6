/*
 * Computes the directory for downloaded update APKs, choosing the external or internal cache
 * according to storage state.
 */
package com.lorvirel.edu.lexue.frontend.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 缓存目录
 */
public class CachePathUtil {

	/**
	 * APK下载目录：有SD卡时用外部缓存目录，否则用内部缓存目录；目录不存在时创建
	 */
	public static String getUpdateApkCachePath(Context context) {
		File cacheDir;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			cacheDir = context.getExternalCacheDir();
		} else {
			cacheDir = context.getCacheDir();
		}
		File dir = new File(cacheDir, "apk");
		// Creates any missing parent folders too; when the directory already exists, nothing
		// changes.
		dir.mkdirs();
		return dir.getPath();
	}
}
