// Stand-in for xUtils 2's HttpHandler (not served): the handle HttpUtils.send/download return; a cancelled one stops and calls back no more.
package com.lidroid.xutils.http;

public class HttpHandler<T> {

	private volatile boolean cancelled;

	public boolean isCancelled() {
		return cancelled;
	}

	public void cancel() {
		cancelled = true;
	}
}
