/*
 * Static helpers: a network-availability check and decoding of an image stream.
 */
package com.lorvirel.edu.tvplayer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;

public class CommonUtil {

	/**
	 * 网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 把输入流解码成图片，读完后关闭流；不能解码时返回null
	 */
	public static Bitmap InputStreamToBitmap(InputStream is) throws IOException {
		try {
			return BitmapFactory.decodeStream(is);
		} finally {
			// Closed in finally, so the stream is closed even when decoding throws; the caller
			// must not reuse it after this call.
			is.close();
		}
	}
}
