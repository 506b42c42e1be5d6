// Stand-in for xUtils 2's BitmapUtils (not served): display(view, uri) loads an http URL (HttpURLConnection, so through
// the JVM's proxy setting) or a local file off the main thread, decodes it with BitmapFactory and, on the main thread,
// sets it on an ImageView or as a view's background, or hands it to the BitmapLoadCallBack. No caches.
package com.lidroid.xutils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public class BitmapUtils {

	// the last uri asked for each view (main thread only), so a late answer for a reused view is dropped
	private static final Map<View, String> pending = new WeakHashMap<View, String>();

	private final Resources resources;
	private Drawable loadingDrawable;
	private Drawable loadFailedDrawable;

	public BitmapUtils(Context context) {
		resources = context.getResources();
	}

	public BitmapUtils configDefaultLoadingImage(int resId) {
		loadingDrawable = resources.getDrawable(resId);
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		loadFailedDrawable = resources.getDrawable(resId);
		return this;
	}

	public <T extends View> void display(T container, String uri) {
		display(container, uri, null);
	}

	public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
		if (loadingDrawable != null) {
			setDrawable(container, loadingDrawable);
		}
		final Drawable failed = loadFailedDrawable;
		pending.put(container, uri);
		final Handler main = new Handler(Looper.getMainLooper());
		HttpUtils.EXECUTOR.execute(() -> {
			final Bitmap bitmap = load(uri);
			main.post(() -> {
				if (pending.get(container) != uri) {
					return;
				}
				pending.remove(container);
				if (callBack != null) {
					if (bitmap != null) {
						callBack.onLoadCompleted(container, uri, bitmap, new BitmapDisplayConfig(), BitmapLoadFrom.URI);
					} else {
						callBack.onLoadFailed(container, uri, failed);
					}
				} else if (bitmap != null) {
					setDrawable(container, new BitmapDrawable(resources, bitmap));
				} else if (failed != null) {
					setDrawable(container, failed);
				}
			});
		});
	}

	private static Bitmap load(String uri) {
		if (uri == null || uri.isEmpty()) {
			return null;
		}
		if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
			// Decoded at full size; xUtils 2 scales a bitmap down to the display config's maximum
			// size.
			return BitmapFactory.decodeFile(uri);
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			try (InputStream in = conn.getInputStream()) {
				// Decoded at full size, like the local file above, with no scaling to the view.
				return BitmapFactory.decodeStream(in);
			}
		} catch (Exception e) {
			return null;
		}
	}

	@SuppressWarnings("deprecation")
	private static void setDrawable(View view, Drawable drawable) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}
	}
}
