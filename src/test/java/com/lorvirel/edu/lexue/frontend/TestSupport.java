/*
 * Shared helpers for the Robolectric tests. startBackend, failingProxy and setChannel control
 * where the app's HTTP requests go and which channel it reads. waitFor lets work that background
 * threads post to the main looper run while a test polls.
 */
package com.lorvirel.edu.lexue.frontend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.lorvirel.edu.lexue.frontend.util.UpdateTagSingleton;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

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

	/** 渠道号缓存在 UpdateTagSingleton 里：清掉缓存，channel 不为空时把清单的 UMENG_CHANNEL 换成它 */
	public static void setChannel(String channel) throws Exception {
		Field tag = UpdateTagSingleton.class.getDeclaredField("UPDATE_TAG");
		tag.setAccessible(true);
		tag.set(null, null);
		// A null channel only clears the cache, so the next read falls back to the manifest's own
		// UMENG_CHANNEL.
		if (channel != null) {
			Application app = RuntimeEnvironment.getApplication();
			shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
					.applicationInfo.metaData.putString("UMENG_CHANNEL", channel);
		}
	}

	/**
	 * 后台出错：代理改指向一个对所有请求都答 503 的本机服务（停掉替身服务的话，
	 * HttpURLConnection 会绕过代理直连原地址）
	 */
	public static HttpServer failingProxy() throws IOException {
		// Port 0 lets the system pick a free loopback port; a length of -1 sends the 503 with no
		// body.
		HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		failing.createContext("/", ex -> {
			ex.sendResponseHeaders(503, -1);
			ex.close();
		});
		failing.start();
		// Only the port changes, so the proxy host set earlier stays in force.
		System.setProperty("http.proxyPort", String.valueOf(failing.getAddress().getPort()));
		return failing;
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
		// A last idle and check after the deadline means a timeout of 0 still tests the condition
		// once: the loop is skipped and this result is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return condition.getAsBoolean();
	}
}
