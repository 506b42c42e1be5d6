/*
 * Tests the player's helper classes: the paging adapter, string formatting, the bitmap cache, the
 * image downloader and the GET helper, plus the custom toast, dialog, loading dialog and
 * controller layout. The network tests start the local backend and wait on its request log or on
 * callbacks with TestSupport.waitFor. tearDown stops the server if one was started. It also
 * empties the static bitmap cache and sets its capacity back to 24, because the cache test shrinks
 * it to 2.
 */
package com.lorvirel.edu.tvplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvirel.edu.lexue.frontend.TestSupport;
import com.lorvirel.edu.lexue.frontend.util.Param;
import com.lorvirel.edu.tvplayer.adapter.CommonAdapter;
import com.lorvirel.edu.tvplayer.util.AsyncTaskUtil;
import com.lorvirel.edu.tvplayer.util.ImageBitmapCache;
import com.lorvirel.edu.tvplayer.util.ImageDownloader;
import com.lorvirel.edu.tvplayer.util.StringFormatUtil;
import com.lorvirel.edu.tvplayer.view.CommonDialog;
import com.lorvirel.edu.tvplayer.view.CommonToast;
import com.lorvirel.edu.tvplayer.view.ControlerLayout;
import com.lorvirel.edu.tvplayer.view.LoadingDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

/** 播放器的辅助类 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class PlayerHelpersTest {

	private BackendServer server;

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
		// The cache is static, so entries would otherwise carry into later tests. A cached "a.png"
		// would make imageDownloader skip its request.
		ImageBitmapCache.clearBitmapCache();
		ImageBitmapCache.setBitmapCacheCapability(24);
	}

	@Test
	public void commonAdapterPaging() {
		final List<String> calls = new ArrayList<String>();
		CommonAdapter<Integer> adapter = new CommonAdapter<Integer>(RuntimeEnvironment.getApplication()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Paging is tested only through counts and positions, so no row view is needed.
				return null;
			}
		};
		adapter.setPageListener(new CommonAdapter.PageListener() {
			public void isFirstPage() {
				calls.add("first");
			}

			public void isLastPage() {
				calls.add("last");
			}
		});
		List<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < 12; i++) {
			list.add(i);
		}
		adapter.setData(list);
		// 12 items at 5 per page, with pages counted from 1. Page 3 holds real positions 10 and
		// 11, so its count is 2 and its row 1 is 11.
		assertEquals(5, adapter.getCount());
		adapter.setCurrentPage(3);
		assertEquals(2, adapter.getCount());
		assertEquals(Integer.valueOf(11), adapter.getItem(1));
		assertEquals(11, adapter.getRealPosition(1));
		// 11 - 2*5 = 1.
		assertEquals(1, adapter.getCurrentPagePosition(11));
		// Real positions 0–4 are on page 1, and 5–9 on page 2.
		assertEquals(1, adapter.getPageIndexByRealPosition(4));
		assertEquals(2, adapter.getPageIndexByRealPosition(5));

		// Asking for page 4 stops at page 3 and reports "last".
		adapter.setCurrentPage(4);// 超过末页：退一页
		assertEquals(3, adapter.getCurrentPage());
		// The adapter reads the same list, so removing 10–11 leaves page 3 empty. getCount moves
		// back to page 2, reports its 5 items, and reports "last" again.
		list.subList(10, 12).clear();// 第3页没有数据了：getCount 退到第2页
		assertEquals(5, adapter.getCount());
		assertEquals(2, adapter.getCurrentPage());
		// Page 0 is raised to page 1 and reports "first".
		adapter.setCurrentPage(0);
		assertEquals(1, adapter.getCurrentPage());
		assertEquals(Arrays.asList("last", "last", "first"), calls);
	}

	@Test
	public void stringFormatUtil() {
		// The assertions show the rules by example. The icon name is the text after the last
		// slash. strFormat(s, n) keeps n characters and adds "...", and null gives "". 1536
		// becomes "1.5" (1536/1024). strSplit splits on "|". subStringUrl keeps the last segment
		// without its extension.
		assertEquals("b.png", StringFormatUtil.getIconName("http://h/a/b.png"));
		assertEquals("abc...", StringFormatUtil.strFormat("abcdef", 3));
		assertEquals("", StringFormatUtil.strFormat(null, 3));
		assertEquals("0", StringFormatUtil.strFormat(0));
		assertEquals("1.5", StringFormatUtil.strFormat(1536));
		assertArrayEquals(new String[] { "a", "b" }, StringFormatUtil.strSplit("a|b"));
		assertEquals("c", StringFormatUtil.subStringUrl("a/b/c.mp4"));
	}

	@Test
	public void imageBitmapCacheFirstInFirstOut() {
		// With capacity 2, "a" and "b" fill the cache. A repeated name keeps the first bitmap, and
		// a third name evicts the earliest entry.
		ImageBitmapCache.setBitmapCacheCapability(2);
		Bitmap a = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
		Bitmap b = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
		ImageBitmapCache.addBitmap2Cache("a", a);
		ImageBitmapCache.addBitmap2Cache("b", b);
		ImageBitmapCache.addBitmap2Cache("a", b);// 已有的名字不替换
		assertSame(a, ImageBitmapCache.getBitmapFromCache("a"));
		ImageBitmapCache.addBitmap2Cache("c", b);// 满了：最早的 a 出去
		assertFalse(ImageBitmapCache.containBitmap("a"));
		assertSame(b, ImageBitmapCache.getBitmapFromCache("b"));
	}

	@Test
	public void imageDownloader() {
		server = TestSupport.startBackend();
		Context context = RuntimeEnvironment.getApplication();
		ImageView first = new ImageView(context);
		new ImageDownloader(context, "").download("http://img.poster.example/p/a.png", first);
		// The cache key is the file name only, "a.png". waitFor polls for up to 10 s.
		assertTrue(TestSupport.waitFor(() -> ImageBitmapCache.containBitmap("a.png"), 10000));
		assertTrue(server.getRequestLog().contains("/p/a.png"));
		Bitmap got = ((BitmapDrawable) first.getDrawable()).getBitmap();

		// 同一文件名：从缓存取，不再请求
		ImageView second = new ImageView(context);
		// The path differs but the file name is the same, so the cached bitmap is used and the
		// server never sees "/q/a.png".
		new ImageDownloader(context, "").download("http://img.poster.example/q/a.png", second);
		assertSame(got, ((BitmapDrawable) second.getDrawable()).getBitmap());
		assertFalse(server.getRequestLog().contains("/q/a.png"));

		ImageView empty = new ImageView(context);
		// An empty URL still sets a bitmap, the default image.
		new ImageDownloader(context, "").download("", empty);
		assertNotNull(((BitmapDrawable) empty.getDrawable()).getBitmap());// 默认图片
	}

	@Test
	public void asyncTaskDoGet() {
		server = TestSupport.startBackend();
		final List<String> results = new ArrayList<String>();
		Bundle params = new Bundle();
		params.putString("packageName", "com.syvovio.karaoke");
		// The callback gets the response body. It must mention the requested package and not
		// another one.
		AsyncTaskUtil.doGet(RuntimeEnvironment.getApplication(), Param.Url.CHECK_APK_UPDATE, params, results::add);
		assertTrue(TestSupport.waitFor(() -> results.size() == 1, 10000));
		assertTrue(results.get(0).contains("com.syvovio.karaoke"));
		assertFalse(results.get(0).contains("com.syvovio.weather"));
		// 请求出错（404）时回调得到 null
		AsyncTaskUtil.doGet(RuntimeEnvironment.getApplication(), Param.Url.ROOT + "/none.ws", null, results::add);
		assertTrue(TestSupport.waitFor(() -> results.size() == 2, 10000));
		assertNull(results.get(1));
	}

	@Test
	public void playerViews() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		CommonToast toast = new CommonToast(activity, "hello");
		toast.show();
		TextView msg = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.edu_tvplayer_toast_msg);
		assertEquals("hello", msg.getText().toString());
		// Setting a string resource updates the same message view already shown.
		toast.setText(R.string.edu_tvplayer_msg_last_video);
		assertEquals(activity.getString(R.string.edu_tvplayer_msg_last_video), msg.getText().toString());
		assertEquals(Gravity.CENTER, toast.getGravity());

		CommonDialog dialog = new CommonDialog(activity);
		dialog.setShowMessage(R.string.edu_tvplayer_msg_buy);
		dialog.show();
		assertEquals(activity.getString(R.string.edu_tvplayer_msg_buy), dialog.message.getText().toString());
		// Cancel dismisses only once the dialog is its click listener.
		dialog.getCancel().setOnClickListener(dialog);
		dialog.getCancel().performClick();
		assertFalse(dialog.isShowing());

		// Dismissing a LoadingDialog that was never shown must not throw.
		new LoadingDialog(activity).dismiss();// 加载完时还没显示过
		LoadingDialog loading = new LoadingDialog(activity);
		loading.show();
		TextView percent = (TextView) loading.findViewById(R.id.edu_tvplayer_Buffer_percent);
		TextView rate = (TextView) loading.findViewById(R.id.edu_tvplayer_loading_rate);
		AnimationDrawable anim = (AnimationDrawable) loading.findViewById(R.id.edu_tvplayer_animimage).getBackground();
		assertTrue(anim.isRunning());
		// The percent stops at 100, and the rate is shown with " /KB".
		loading.setBufferPercent(150);
		loading.setLoadingRate(12);
		assertEquals("100 %", percent.getText().toString());
		assertEquals("12 /KB", rate.getText().toString());
		// The back key is consumed, returning true. It dismisses the dialog and stops the
		// animation.
		assertTrue(loading.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(loading.isShowing());
		assertFalse(anim.isRunning());
		loading.setBufferPercent(40);
		// Showing again resets the percent to 0 despite the earlier setBufferPercent(40).
		loading.show();// 再次显示从 0 开始
		assertEquals("0 %", percent.getText().toString());

		ControlerLayout controler = new ControlerLayout(activity, (AttributeSet) null);
		// The selected state must reach the media name child as well as the layout.
		controler.dispatchSetSelected(true);
		assertTrue(controler.isSelected());
		assertTrue(controler.findViewById(R.id.edu_tvplayer_mediaName).isSelected());
	}
}
