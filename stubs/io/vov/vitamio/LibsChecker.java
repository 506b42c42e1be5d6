/*
 * Stand-in for Vitamio's io.vov.vitamio.LibsChecker. Vitamio checks here that its native
 * decoders are unpacked before a player screen opens; this stand-in plays through
 * android.media.MediaPlayer (see MediaPlayer.java here), so there is nothing to unpack.
 */
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

	/**
	 * 播放器所需的库是否已就绪；android.media.MediaPlayer 随系统提供，总是就绪。
	 */
	public static boolean checkVitamioLibs(Activity context) {
		return true;
	}
}
