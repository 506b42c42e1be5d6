// Stand-in for xUtils 2's HttpUtils (not served): send (form POST / GET) and download (to a file, resumable) over
// HttpURLConnection, which honours the JVM's http.proxyHost/http.proxyPort; the work runs on a small pool and every
// callback is posted to the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {

	static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "xutils-stub");
		t.setDaemon(true);
		return t;
	});

	private static final int TIMEOUT = 15000;

	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
			final RequestCallBack<T> callBack) {
		final HttpHandler<T> handler = start(callBack);
		final boolean post = method == HttpRequest.HttpMethod.POST;
		final String form = params == null ? "" : params.encode();
		final String target = post || form.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + form;
		EXECUTOR.execute(() -> {
			try {
				// Requests go through HttpURLConnection here, whereas xUtils 2 sends them with
				// Apache HttpClient, so its cookie store, retry handler and response cache play no
				// part in these requests.
				HttpURLConnection conn = open(target);
				conn.setRequestMethod(method.name());
				if (post) {
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					try (OutputStream out = conn.getOutputStream()) {
						out.write(form.getBytes(StandardCharsets.UTF_8));
					}
				}
				int code = conn.getResponseCode();
				if (code < 200 || code >= 300) {
					fail(handler, callBack, new HttpException(code, conn.getResponseMessage()));
					return;
				}
				String text;
				// Unlike xUtils 2, which reports onLoading while it reads a text body, send here
				// reads the whole body with no progress calls.
				try (InputStream in = conn.getInputStream()) {
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					in.transferTo(bytes);
					text = bytes.toString(StandardCharsets.UTF_8);
				}
				@SuppressWarnings("unchecked")
				ResponseInfo<T> info = (ResponseInfo<T>) new ResponseInfo<String>(text);
				post(handler, () -> callBack.onSuccess(info));
			} catch (IOException e) {
				fail(handler, callBack, new HttpException(e));
			}
		});
		return handler;
	}

	public HttpHandler<File> download(final String url, final String target, final boolean autoResume,
			boolean autoRename, final RequestCallBack<File> callBack) {
		// autoRename (a name from Content-Disposition) is not done: the file keeps the target name.
		final HttpHandler<File> handler = start(callBack);
		EXECUTOR.execute(() -> {
			try {
				File file = new File(target);
				long start = autoResume && file.exists() ? file.length() : 0;
				HttpURLConnection conn = open(url);
				if (start > 0) {
					conn.setRequestProperty("Range", "bytes=" + start + "-");
				}
				int code = conn.getResponseCode();
				if (code == 416) {
					fail(handler, callBack, new HttpException(416, "maybe the file has downloaded completely"));
					return;
				}
				if (code < 200 || code >= 300) {
					fail(handler, callBack, new HttpException(code, conn.getResponseMessage()));
					return;
				}
				boolean append = code == 206;
				long current = append ? start : 0;
				long length = conn.getContentLengthLong();
				final long total = length < 0 ? -1 : current + length;
				if (file.getParentFile() != null) {
					file.getParentFile().mkdirs();
				}
				long posted = current;
				long lastTime = 0;
				try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file, append)) {
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) {
						if (handler.isCancelled()) {
							return;
						}
						out.write(buf, 0, n);
						current += n;
						// Progress goes out at most once every 100 ms here, whereas xUtils 2 paces
						// onLoading by the callback's rate, 1000 ms by default; a count not yet
						// sent when the loop ends is sent after it.
						if (System.currentTimeMillis() - lastTime >= 100) {
							lastTime = System.currentTimeMillis();
							posted = current;
							final long now = current;
							post(handler, () -> callBack.onLoading(total, now, false));
						}
					}
				}
				if (posted != current) {
					final long now = current;
					post(handler, () -> callBack.onLoading(total, now, false));
				}
				post(handler, () -> callBack.onSuccess(new ResponseInfo<File>(file)));
			} catch (IOException e) {
				fail(handler, callBack, new HttpException(e));
			}
		});
		return handler;
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	/** onStart on the main thread, at once when called there (as the caller's code expects). */
	private static <T> HttpHandler<T> start(final RequestCallBack<T> callBack) {
		HttpHandler<T> handler = new HttpHandler<T>();
		if (Looper.myLooper() == Looper.getMainLooper()) {
			callBack.onStart();
		} else {
			post(handler, callBack::onStart);
		}
		return handler;
	}

	private static void fail(HttpHandler<?> handler, final RequestCallBack<?> callBack, final HttpException error) {
		post(handler, () -> callBack.onFailure(error, error.getMessage()));
	}

	private static void post(final HttpHandler<?> handler, final Runnable r) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (!handler.isCancelled()) {
				r.run();
			}
		});
	}
}
