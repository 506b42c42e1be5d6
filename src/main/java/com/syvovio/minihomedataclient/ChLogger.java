/*
 * Writes verbose log lines under one tag, with an optional prefix naming the thread and the
 * caller's file, line and method.
 */
package com.syvovio.minihomedataclient;

import android.util.Log;

public final class ChLogger {
	private static final String TAG = "Logger";
	
	private static final boolean LOG_ENABLE = true;
	private static final boolean DETAIL_ENABLE = true;
	
	private static String buildMsg(String msg) {
		StringBuilder sb = new StringBuilder();
		
		if(DETAIL_ENABLE) {
			// A fixed stack depth is used to find the caller of print; reaching buildMsg by
			// another path, or adding a wrapper around print, reports the wrong frame.
			StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[4];
			
			sb.append("[");
			sb.append("T:").append(Thread.currentThread().getName());
			sb.append(" ");
			sb.append("F:").append(stackTraceElement.getFileName());
			sb.append(" ");
			sb.append("L:").append(stackTraceElement.getLineNumber());
			sb.append(" ");
			sb.append("M:").append(stackTraceElement.getMethodName()).append("()");
			sb.append("]");
			sb.append("--");
		}
		
		sb.append(msg);
		
		return sb.toString();
	}
	
	/**
	 * With LOG_ENABLE true every message is logged; saveWhenRelease matters only when LOG_ENABLE
	 * is false.
	 */
	public static void print(boolean saveWhenRelease, String msg) {
		if(LOG_ENABLE) {
			Log.v(TAG, buildMsg(msg));
		} else if(saveWhenRelease) {
			Log.v(TAG, buildMsg(msg));
		}
	}
}
