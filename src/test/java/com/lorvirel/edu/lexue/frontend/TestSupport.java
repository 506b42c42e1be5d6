package com.lorvirel.edu.lexue.frontend;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * 测试公用：启动后台替身服务并让应用的请求经代理到达它；在主线程循环上等待后台线程的回调。
 */
public class TestSupport {

	public static BackendServer startBackend() {
		BackendServer server = BackendServer.start();
		server.useAsProxy();
		return server;
	}

	/** 一边执行主线程消息一边等待，超时返回false */
	public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		return condition.getAsBoolean();
	}
}
