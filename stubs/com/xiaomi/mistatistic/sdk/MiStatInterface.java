// Stand-in for Xiaomi statistics' MiStatInterface (not served): logs the calls and keeps what a test needs to see
// that the MIUI path ran (initialized, pages recorded); uploads nothing.
package com.xiaomi.mistatistic.sdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MiStatInterface {

	private static final String TAG = "MiStatInterface";
	private static boolean initialized;
	private static String currentPage;
	private static final List<String> recordedPages = new ArrayList<String>();

	public static void initialize(Context context, String appId, String appKey, String channel) {
		initialized = true;
		Log.i(TAG, "initialize appId=" + appId + " channel=" + channel);
	}

	public static void setUploadPolicy(int policy, long interval) {
		Log.i(TAG, "setUploadPolicy " + policy + " " + interval);
	}

	public static void enableLog() {
		Log.i(TAG, "enableLog");
	}

	public static void enableExceptionCatcher(boolean enable) {
		Log.i(TAG, "enableExceptionCatcher " + enable);
	}

	public static void recordPageStart(Context context, String pageName) {
		currentPage = pageName;
		Log.i(TAG, "recordPageStart " + pageName);
	}

	/** Ends the started page and records it. */
	public static void recordPageEnd() {
		Log.i(TAG, "recordPageEnd " + currentPage);
		if (currentPage != null) {
			recordedPages.add(currentPage);
			currentPage = null;
		}
	}

	public static boolean isInitialized() {
		return initialized;
	}

	public static List<String> getRecordedPages() {
		return recordedPages;
	}
}
