/*
 * Drives DetailsActivity through Robolectric against the local BackendServer, opening it by its
 * action with a product id extra. It checks what the page shows and which requests reach the
 * server. setUp starts a fresh server for each test; tearDown stops it and clears the static user
 * id and the dialogs DialogUtil keeps, since those statics outlive a test. Opening goes through
 * open, which waits for the media list adapter and then moves the main looper clock past the
 * guess-you-like delay, so assertions can read every view.
 */
package com.lorvirel.edu.lexue.frontend.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvirel.edu.lexue.frontend.TestSupport;
import com.lorvirel.edu.lexue.frontend.dizi.R;
import com.lorvirel.edu.lexue.frontend.util.ConstantUtil;
import com.lorvirel.edu.lexue.frontend.util.DialogUtil;
import com.lorvirel.edu.tvplayer.EduPlayerActivity;
import com.lorvirel.edu.tvplayer.bean.MediaBean;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import backend.BackendServer;

/**
 * 详情页：产品信息、媒体列表、猜你喜欢、点赞、收藏、购买和播放（Robolectric + 后台替身）
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class DetailsActivityTest {

	/**
	 * Intents with this action carry no component, so they reach DetailsActivity only through the
	 * manifest's intent filter, which one test checks by resolving it.
	 */
	private static final String ACTION_DETAILS = "com.lorvirel.edu.lexue.frontend.action.DETAILS";
	private BackendServer server;

	@Before
	public void setUp() {
		// HUAN_ID is cleared so each test starts without a user id; collectAndCancelCollect reads
		// the value present after open.
		ConstantUtil.HUAN_ID = "";
		server = TestSupport.startBackend();
	}

	@After
	public void tearDown() {
		server.stop();
		ConstantUtil.HUAN_ID = "";
		DialogUtil.cancelProgressDialog();
		// Nulling commonDialog keeps a dialog from an earlier test from satisfying the next test's
		// wait for commonDialog != null.
		DialogUtil.commonDialog = null;
	}

	/** 像启动界面的推荐位那样按action打开，等详情加载完，猜你喜欢延时200毫秒显示 */
	private DetailsActivity open(Intent intent) {
		final DetailsActivity a = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
		assertTrue(TestSupport.waitFor(() -> list(a).getAdapter() != null, 20000));
		// idleFor advances the main looper clock by 300 ms and runs whatever falls due, which is
		// past the 200 ms delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return a;
	}

	private DetailsActivity open(String pid) {
		return open(new Intent(ACTION_DETAILS).putExtra("pid", pid));
	}

	private static ListView list(DetailsActivity a) {
		return (ListView) a.findViewById(R.id.details_listView);
	}

	private static String text(DetailsActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private int requests(String name) {
		// Counts exact log entries, so requests("standard_checkOrder.ws") counts each
		// "/standard_checkOrder.ws" hit.
		return Collections.frequency(server.getRequestLog(), "/" + name);
	}

	@Test
	public void showsProductOpenedFromLauncherGrid() {
		PrefecturePackageListActivity launcher = Robolectric.buildActivity(PrefecturePackageListActivity.class)
				.setup().get();
		final GridView grid = (GridView) launcher.findViewById(R.id.child_gridView);
		assertTrue(TestSupport.waitFor(() -> grid.getChildCount() > 0, 20000));
		grid.performItemClick(grid.getChildAt(0), 0, 0);// 拼音快乐学，免费
		// Taking the intent the launcher really started, rather than building one, checks that the
		// grid click passes the right product through.
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		DetailsActivity a = open(intent);

		final ImageView poster = (ImageView) a.findViewById(R.id.details_poster);
		// Polls until the poster's drawable reports an intrinsic width of 64, then confirms that
		// the poster path was requested.
		assertTrue(TestSupport.waitFor(() -> poster.getDrawable().getIntrinsicWidth() == 64, 10000));
		assertTrue(server.getRequestLog().contains("/poster/5001.jpg"));
		assertEquals("拼音快乐学", text(a, R.id.detail_titles_tv));
		assertEquals("免费", text(a, R.id.details_price));
		assertEquals("128", text(a, R.id.details_good_number));
		assertEquals("简介：动画带孩子认识声母、韵母和整体认读音节。", text(a, R.id.details_content));
		// 免费产品显示“限时免费”，不能购买
		Button buy = (Button) a.findViewById(R.id.buy_but);
		assertEquals("限时免费", buy.getText().toString());
		assertFalse(buy.isClickable());
		// Ten media rows, each labelled with its 1-based position before the title.
		assertEquals(10, list(a).getAdapter().getCount());
		assertEquals("1.第1课 单韵母a o e", ((TextView) list(a).getChildAt(0)).getText().toString());
		GridView like = (GridView) a.findViewById(R.id.details_like_gridView);
		assertEquals(View.VISIBLE, like.getVisibility());
		assertEquals(3, like.getChildCount());
		assertEquals("经典儿歌", ((TextView) like.getChildAt(1).findViewById(R.id.item_child_name)).getText().toString());
	}

	@Test
	public void showsGuessLikeIconOrHintByAction() {
		Intent intent = new Intent(ACTION_DETAILS).putExtra("pid", "5006");
		// Resolving the bare action intent confirms the manifest routes it to DetailsActivity
		// before the activity is opened.
		assertEquals(DetailsActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(intent, 0).activityInfo.name);
		// 没有猜你喜欢，图标和海报不同：显示图标
		DetailsActivity a = open(intent);
		assertEquals("英语自然拼读", text(a, R.id.detail_titles_tv));
		assertEquals("￥9.9/月", text(a, R.id.details_price));
		assertEquals("购买", text(a, R.id.buy_but));
		final ImageView icon = (ImageView) a.findViewById(R.id.image_like_phone);
		assertTrue(TestSupport.waitFor(() -> icon.getDrawable().getIntrinsicWidth() == 64, 10000));
		assertTrue(server.getRequestLog().contains("/icon/5006.png"));
		assertEquals(View.VISIBLE, icon.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.details_like_gridView).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.not_like_data).getVisibility());
		// 图标就是海报：显示“暂无猜你喜欢”
		a = open("5009");
		// Product 5009 takes the other branch, so the same checks now expect the hint and a hidden
		// icon.
		assertEquals(View.VISIBLE, a.findViewById(R.id.not_like_data).getVisibility());
		assertEquals("暂无猜你喜欢的内容", text(a, R.id.not_like_data));
		assertEquals(View.GONE, a.findViewById(R.id.image_like_phone).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.details_like_gridView).getVisibility());
	}

	@Test
	public void likeAddsOneAndReachesServer() {
		DetailsActivity a = open("5002");
		assertEquals("56", text(a, R.id.details_good_number));
		a.findViewById(R.id.details_hand_imageBut).performClick();
		// The count goes from 56 to 57 at once on the click, while the server hit for 5002 is only
		// waited for afterwards.
		assertEquals("57", text(a, R.id.details_good_number));
		assertEquals(View.VISIBLE, a.findViewById(R.id.details_add).getVisibility());
		assertTrue(TestSupport.waitFor(() -> server.getHits("5002") == 1, 10000));
	}

	@Test
	public void collectAndCancelCollect() {
		final DetailsActivity a = open("5002");
		// The user id is captured after open, because the server stores collections under it.
		final String huanId = ConstantUtil.HUAN_ID;
		a.findViewById(R.id.collect_but).performClick();
		assertTrue(TestSupport.waitFor(() -> "已收藏".equals(text(a, R.id.collect_but)), 10000));
		assertEquals("趣味识字\t收藏成功", ShadowToast.getTextOfLatestToast());
		assertTrue(server.getCollections(huanId).contains("5002"));
		// 再打开时也是已收藏
		assertEquals("已收藏", text(open("5002"), R.id.collect_but));

		// The first activity, a, handles the cancel; the one reopened just above got its collected
		// label from the server.
		a.findViewById(R.id.collect_but).performClick();
		assertTrue(TestSupport.waitFor(() -> "收藏".equals(text(a, R.id.collect_but)), 10000));
		assertEquals("趣味识字\t取消收藏成功", ShadowToast.getTextOfLatestToast());
		assertTrue(server.getCollections(huanId).isEmpty());
	}

	@Test
	public void buyAndPlayUnboughtThenBought() {
		final DetailsActivity a = open("5002");
		Button buy = (Button) a.findViewById(R.id.buy_but);
		assertTrue(buy.isClickable());
		// 购买：先查订单，未购买时弹出购买框
		buy.performClick();
		assertTrue(TestSupport.waitFor(() -> DialogUtil.commonDialog != null && DialogUtil.commonDialog.isShowing(), 10000));
		// Each buy or play attempt on an unpaid product costs one checkOrder request, so the count
		// runs 1, 2, 3, 4 through this test.
		assertEquals(1, requests("standard_checkOrder.ws"));
		assertEquals("趣味识字", ((TextView) DialogUtil.commonDialog.findViewById(R.id.tv_name)).getText().toString());
		DialogUtil.commonDialog.cancel();
		// 播放未购买的节目：也先查订单，弹出购买框而不播放
		list(a).performItemClick(null, 1, 1);
		assertTrue(TestSupport.waitFor(() -> DialogUtil.commonDialog.isShowing(), 10000));
		assertEquals(2, requests("standard_checkOrder.ws"));
		assertNull(shadowOf(a).getNextStartedActivity());

		// 在线支付下单，支付结果回来后再查一次
		DialogUtil.commonDialog.findViewById(R.id.dialog_btn_right).performClick();
		// The right button starts online payment. The wait needs a third checkOrder request and
		// the latest dialog closed, and the buy label stays unchanged because the order is still
		// unpaid.
		assertTrue(TestSupport.waitFor(() -> requests("standard_checkOrder.ws") == 3
				&& !ShadowDialog.getLatestDialog().isShowing(), 10000));
		assertEquals("购买", buy.getText().toString());
		// markPaid marks the first recorded order as paid, so the next check reports the product
		// bought.
		assertTrue(server.markPaid(server.getOrders().get(0).get("orderNum")));
		// 订单查到已购买，就播放所选的节目
		list(a).performItemClick(null, 2, 2);
		assertTrue(TestSupport.waitFor(() -> requests("standard_checkOrder.ws") == 4
				&& shadowOf(a).peekNextStartedActivity() != null, 10000));
		// The player is started for a result with the tapped index, 2.
		assertEquals(2, shadowOf(a).getNextStartedActivityForResult().intent.getIntExtra("playIndex", -1));

		// 已购买的产品：显示“已购买”，不能再买，直接播放
		DetailsActivity b = open("5002");
		buy = (Button) b.findViewById(R.id.buy_but);
		assertEquals("已购买", buy.getText().toString());
		assertFalse(buy.isClickable());
		list(b).performItemClick(null, 0, 0);
		Intent play = shadowOf(b).getNextStartedActivity();
		assertEquals(EduPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(0, play.getIntExtra("playIndex", -1));
		// The count is still 4: a product already shown as bought plays without another order
		// check, and the player starts without any wait.
		assertEquals(4, requests("standard_checkOrder.ws"));
	}

	@Test
	public void playsFreeProductAndSelectsReturnedIndex() {
		DetailsActivity a = open("5001");
		list(a).performItemClick(null, 3, 3);
		Intent play = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(EduPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(3, play.getIntExtra("playIndex", -1));
		ArrayList<MediaBean> medias = play.getParcelableArrayListExtra("playList");
		assertEquals(10, medias.size());
		assertEquals("第4课 声母d t n l", medias.get(3).name);
		assertEquals("http://media.cdn.example/ts/5001/04.mp4", medias.get(3).playUrl);
		// A free product never queries orders before playing.
		assertEquals(0, requests("standard_checkOrder.ws"));
		// 播放器返回的playIndex：选中那一项
		shadowOf(a).receiveResult(play, 0, new Intent().putExtra("playIndex", 6));
		// The result code passed is 0; the list selection then becomes 6, taken from the playIndex
		// extra.
		assertEquals(6, list(a).getSelectedItemPosition());
	}

	@Test
	public void guessLikeItemLoadsItsDetails() {
		final DetailsActivity a = open("5002");
		GridView like = (GridView) a.findViewById(R.id.details_like_gridView);
		like.performItemClick(like.getChildAt(0), 0, 0);// 拼音快乐学
		// Tapping a guess-you-like tile reloads the details inside the same activity, whose title
		// the wait checks.
		assertTrue(TestSupport.waitFor(() -> "拼音快乐学".equals(text(a, R.id.detail_titles_tv)), 10000));
		assertEquals(10, list(a).getAdapter().getCount());
		assertEquals("128", text(a, R.id.details_good_number));
		// 第一项换成没有活动的趣味识字：不再带着限免标签
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// Another 300 ms lets the delayed guess-you-like grid refill for the new product.
		assertEquals("趣味识字", ((TextView) like.getChildAt(0).findViewById(R.id.item_child_name)).getText().toString());
		assertEquals(View.GONE, like.getChildAt(0).findViewById(R.id.item_event).getVisibility());
	}

	@Test
	public void failedOrderQueryAndCollectLetUserGoOn() throws Exception {
		final DetailsActivity a = open("5002");
		// From here every request gets 503, so both the order query and the collect fail.
		HttpServer failing = TestSupport.failingProxy();
		list(a).performItemClick(null, 1, 1);
		assertTrue(TestSupport.waitFor(() -> "订单生成失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());// 等待框已关
		Field colleting = DetailsActivity.class.getDeclaredField("colleting");
		colleting.setAccessible(true);
		a.findViewById(R.id.collect_but).performClick();
		// colleting is true while a collect request is in flight; the result of the wait for it to
		// drop is ignored.
		assertTrue(colleting.getBoolean(a));
		TestSupport.waitFor(() -> {
			try {
				return !colleting.getBoolean(a);
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}, 5000);
		failing.stop(0);
		// Pointing the proxy back at the backend before the retry shows the flag was cleared on
		// failure, which lets collect run again.
		server.useAsProxy();
		a.findViewById(R.id.collect_but).performClick();// 失败后还能再收藏
		assertTrue(TestSupport.waitFor(() -> "已收藏".equals(text(a, R.id.collect_but)), 10000));
	}

	@Test
	public void refusesWithoutUserIdOrNetwork() {
		DetailsActivity a = open("5002");
		// 没有用户id时不能收藏
		ConstantUtil.HUAN_ID = "";
		// Clearing HUAN_ID after open simulates a missing user id on a page that has already
		// loaded.
		a.findViewById(R.id.collect_but).performClick();
		assertEquals("用户未登录，请稍后重试", ShadowToast.getTextOfLatestToast());
		assertEquals(0, requests("standard_addCollection.ws"));
		// 没有网络时收藏、购买、播放都只提示
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the activity treat the device as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		for (int id : new int[] { R.id.collect_but, R.id.buy_but }) {
			// Resetting toasts before each click makes the assertion see only the toast from that
			// click.
			ShadowToast.reset();
			a.findViewById(id).performClick();
			assertEquals("网络不可用，请检查网络连接", ShadowToast.getTextOfLatestToast());
		}
		ShadowToast.reset();
		list(a).performItemClick(null, 0, 0);
		assertEquals("网络不可用，请检查网络连接", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		// Zero order checks: the offline play attempt stops before any request is sent.
		assertEquals(0, requests("standard_checkOrder.ws"));
	}
}
