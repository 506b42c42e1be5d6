/*
 * Drives PrefecturePackageListActivity under Robolectric against a BackendServer that TestSupport
 * starts for each test. It checks login by the Wi-Fi MAC, zone tabs and their product grid, topic
 * and app launcher intents, the welcome ad, the partner logo, the exit confirmation, product
 * clicks, and the no-network, empty-MAC and refused-login paths. Loads finish off the main thread,
 * so most checks poll with TestSupport.waitFor. setUp and tearDown reset the static user ID, the
 * channel and the progress dialog, so state from one test does not carry into the next.
 */
package com.lorvirel.edu.lexue.frontend.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.lorvirel.edu.lexue.frontend.TestSupport;
import com.lorvirel.edu.lexue.frontend.bean.PackageInfo;
import com.lorvirel.edu.lexue.frontend.dizi.R;
import com.lorvirel.edu.lexue.frontend.util.ConstantUtil;
import com.lorvirel.edu.lexue.frontend.util.DialogUtil;
import com.lorvirel.edu.lexue.frontend.util.GlobalMethod;
import com.lorvirel.edu.lexue.frontend.util.Param;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

/**
 * 启动界面（综合包列表）：按MAC登录、分类和产品、专题、欢迎广告、合作方logo、退出确认、打开产品，
 * 以及无网络、MAC为空、登录失败时的处理。后台是 stubs/backend 的替身服务。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class PrefecturePackageListActivityTest {

	/**
	 * MAC reported by the shadowed WifiManager; the server maps it to the user ID that the first
	 * test expects on screen.
	 */
	private static final String MAC = "00:1a:2b:3c:4d:5e";
	private BackendServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Each test gets a fresh backend, which tearDown stops, so orders and the request log
		// start empty.
		server = TestSupport.startBackend();
		app = RuntimeEnvironment.getApplication();
		// HUAN_ID is static and a successful login fills it, so it is cleared both before and
		// after each test.
		ConstantUtil.HUAN_ID = "";
		TestSupport.setChannel(null);
		DialogUtil.cancelProgressDialog();
		// The activity logs in with this MAC during startup, so the MAC must be set before any
		// start call.
		setMac(MAC);
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
		ConstantUtil.HUAN_ID = "";
		TestSupport.setChannel(null);
		DialogUtil.cancelProgressDialog();
	}

	@Test
	public void startLogsInByMacAndShowsIdAndVersion() {
		Activity a = start(new Intent());
		TextView id = a.findViewById(R.id.userId);
		// Login is asynchronous: the label reads "ID:" plus the server's ID for this MAC only
		// after the response is handled.
		assertTrue(TestSupport.waitFor(() -> ("ID:" + server.getHuanId(MAC)).equals(id.getText().toString()), 20000));
		assertEquals("版本：3.0", ((TextView) a.findViewById(R.id.versions)).getText().toString());
	}

	@Test
	public void zoneClassesBecomeTabsAndFocusedTabLoadsItsProducts() {
		Activity a = start(new Intent());
		// waitForProducts checks order as well as content, so the first tab's products must appear
		// in exactly this sequence.
		GridView grid = waitForProducts(a, "拼音快乐学", "趣味识字", "经典儿歌");
		RadioGroup tabs = a.findViewById(R.id.radioGroup);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < tabs.getChildCount(); i++) {
			names.add(((RadioButton) tabs.getChildAt(i)).getText().toString());
		}
		assertEquals(Arrays.asList("幼儿启蒙", "小学同步", "兴趣培养"), names);
		assertTrue(((RadioButton) tabs.getChildAt(0)).isChecked());
		// 海报（替身服务的64像素宽PNG）和综合包背景图
		assertTrue(TestSupport.waitFor(() -> {
			for (int i = 0; i < grid.getChildCount(); i++) {
				Drawable d = ((ImageView) grid.getChildAt(i).findViewById(R.id.item_child_poster)).getDrawable();
				if (!(d instanceof BitmapDrawable) || ((BitmapDrawable) d).getBitmap().getWidth() != 64) {
					return false;
				}
			}
			return a.findViewById(R.id.layout).getBackground() instanceof BitmapDrawable;
		}, 20000));
		// 免费产品：free标签和限免活动；综合包里收费产品去掉价格标签；折扣活动
		TextView tag = grid.getChildAt(0).findViewById(R.id.item_tag);
		assertEquals("free", tag.getText().toString());
		// Level 0 of the tag background is the free style; the topic test shows level 1 for a
		// priced tag.
		assertEquals(0, tag.getBackground().getLevel());
		assertEquals(0, eventLevel(grid.getChildAt(0)));
		// In a zone the priced product's tag view is removed from the item, not just hidden, so
		// the lookup returns null.
		assertNull(grid.getChildAt(1).findViewById(R.id.item_tag));
		// -1 from eventLevel means the event badge is not visible for this item.
		assertEquals(-1, eventLevel(grid.getChildAt(1)));
		assertEquals(1, eventLevel(grid.getChildAt(2)));

		// Giving a tab focus, without clicking it, is enough to check it and load its products.
		tabs.getChildAt(1).requestFocus();
		GridView second = waitForProducts(a, "一年级数学", "一年级语文", "英语自然拼读");
		assertTrue(((RadioButton) tabs.getChildAt(1)).isChecked());
		assertEquals(2, eventLevel(second.getChildAt(0)));// 买赠
	}

	@Test
	public void topicTileShowsTopicProducts() {
		// A topic intent carries a pid, a background URL and mediaProperty "topic" instead of zone
		// classes.
		Activity a = start(topicTile());
		GridView grid = waitForProducts(a, "暑期口才训练", "经典儿歌", "儿童绘画");
		// Topics build no tabs, so the radio group stays empty.
		assertEquals(0, ((RadioGroup) a.findViewById(R.id.radioGroup)).getChildCount());
		TextView tag = grid.getChildAt(0).findViewById(R.id.item_tag);
		// Unlike a zone, a topic keeps the price tag on a priced product and shows it at level 1.
		assertEquals("￥25", tag.getText().toString());
		assertEquals(1, tag.getBackground().getLevel());
		// 专题里收费产品也直接打开详情
		Intent details = click(a, grid, 0);
		assertEquals("5010", details.getStringExtra("pid"));
		// A topic click passes only the pid; a zone click also passes the zone's packageInfo, as
		// the click test shows.
		assertFalse(details.hasExtra("packageInfo"));
	}

	@Test
	public void topicTileShowsItsBackground() {
		Activity a = start(topicTile());
		View layout = a.findViewById(R.id.layout);
		assertTrue(TestSupport.waitFor(() -> layout.getBackground() instanceof BitmapDrawable
				&& layout.getVisibility() == View.VISIBLE, 20000));
		// The path from the bgPoster extra appears in the backend's request log, so the image was
		// fetched from this backend.
		assertTrue(server.getRequestLog().contains("/topic/bg_4300.jpg"));
	}

	@Test
	public void topicSurvivesReturnFromDetailsBuyDialog() {
		Activity a = start(topicTile());
		GridView grid = waitForProducts(a, "暑期口才训练", "经典儿歌", "儿童绘画");
		// 详情页购买框的按钮设置了结果1000，按返回回到专题
		shadowOf(a).receiveResult(click(a, grid, 0), 1000, null);
		assertFalse(a.isFinishing());
		assertEquals("5008", click(a, grid, 2).getStringExtra("pid"));
	}

	@Test
	public void appTileOffersDownloadOfTheAppAndStillLoadsTheZone() {
		// 桌面上未安装应用的推荐位
		Activity a = start(new Intent("com.lorvirel.edu.lexue.frontend.action.MAIN").putExtra("appid", "app_8801"));
		assertTrue(TestSupport.waitFor(() -> DialogUtil.isShowDownloadDialog(), 20000));
		assertEquals("欢乐K歌", ((TextView) DialogUtil.downloadDialog.findViewById(R.id.dialog_title)).getText().toString());
		// The zone products still load while the download dialog is on top.
		waitForProducts(a, "拼音快乐学", "趣味识字", "经典儿歌");
		DialogUtil.downloadDialog.cancel();
		// 后台没有这个应用
		start(new Intent("com.lorvirel.edu.lexue.frontend.action.MAIN").putExtra("appid", "app_7001"));
		// An appid the backend does not know produces only this toast.
		assertTrue(TestSupport.waitFor(() -> "下载数据出错，请稍后重试！".equals(ShadowToast.getTextOfLatestToast()), 20000));
	}

	@Test
	public void welcomeAdShowsWhenTheAdHasAPoster() {
		start(new Intent());
		assertTrue(TestSupport.waitFor(() -> {
			// Passes once any showing dialog has the ad image view holding a loaded bitmap.
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				ImageView ad = d.findViewById(R.id.dialog_ad_iv);
				if (ad != null && d.isShowing() && ad.getDrawable() instanceof BitmapDrawable) {
					return true;
				}
			}
			return false;
		}, 20000));
	}

	@Test
	public void partnerLogoFollowsTheChannel() throws Exception {
		// 清单里 UMENG_CHANNEL 是 HUAN
		Activity a = start(new Intent());
		// With the manifest channel the partner logo background is at level 1; setting the channel
		// "alitv" and starting again gives level 3.
		assertEquals(1, a.findViewById(R.id.collaborat_logo).getBackground().getLevel());
		TestSupport.setChannel("alitv");
		a = start(new Intent());
		assertEquals(3, a.findViewById(R.id.collaborat_logo).getBackground().getLevel());
	}

	@Test
	public void backAsksBeforeClosing() {
		Activity a = start(new Intent());
		// A true return means the back key was consumed: the page keeps running and shows the exit
		// question.
		assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(a.isFinishing());
		Dialog dialog = DialogUtil.commonDialog;
		assertTrue(dialog.isShowing());
		assertEquals(a.getString(R.string.is_exit),
				((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
		// Only the confirm button finishes the activity.
		dialog.findViewById(R.id.dialog_btn).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void clickOpensDetailsWhenFreeBoughtOrPackageFreeElseBuyDialog() {
		Activity a = start(new Intent());
		GridView grid = waitForProducts(a, "拼音快乐学", "趣味识字", "经典儿歌");
		// A free product opens DetailsActivity with its pid and with the zone's packageInfo, whose
		// class_key_id is the zone pid 4209.
		Intent details = click(a, grid, 0);// 免费产品
		assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("5001", details.getStringExtra("pid"));
		assertEquals("4209", ((PackageInfo) details.getSerializableExtra("packageInfo")).getClass_key_id());

		// click returns null because nothing was started for a result; the buy dialog with its
		// discount grid opens instead.
		assertNull(click(a, grid, 1));// 收费、未购买
		assertTrue(DialogUtil.commonDialog.isShowing());
		assertNotNull(DialogUtil.commonDialog.findViewById(R.id.gv_discount));
		DialogUtil.cancelDialog();

		// 本用户买下综合包（测试自己标为已付款），详情页返回1000后重新查询：收费产品也打开详情
		RequestParams params = new RequestParams();
		params.addBodyParameter("pid", "4209");
		params.addBodyParameter("huanId", ConstantUtil.HUAN_ID);
		GlobalMethod.loadData(Param.Url.GET_ORDER_NUMBER, params, null);
		// Order creation is asynchronous; wait until the server holds exactly this one order.
		assertTrue(TestSupport.waitFor(() -> server.getOrders().size() == 1, 10000));
		assertTrue(server.markPaid(server.getOrders().get(0).get("orderNum")));
		DialogUtil.cancelProgressDialog();
		// Result code 1000 from details makes the page query the purchase state again; the latest
		// dialog is taken to be that check's dialog, and its dismissal marks the check as done.
		shadowOf(a).receiveResult(details, 1000, null);
		Dialog checking = ShadowDialog.getLatestDialog();
		assertTrue(TestSupport.waitFor(() -> !checking.isShowing(), 10000));
		assertEquals("5002", click(a, grid, 1).getStringExtra("pid"));

		// 免费的综合包（四个周期价格都是0）：收费产品也打开详情
		a = start(new Intent().putExtra("pid", "4210").putExtra("mediaProperty", "zone"));
		grid = waitForProducts(a, "趣味识字", "少儿编程");
		assertEquals("5002", click(a, grid, 0).getStringExtra("pid"));
	}

	@Test
	public void startChecksNoNetworkEmptyMacAndFailedLogin() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// Without active network info the page shows the network toast and keeps the default
		// splash background; the original info is put back afterwards for the next steps.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity a = start(new Intent());
		assertEquals(app.getString(R.string.network_not_available), ShadowToast.getTextOfLatestToast());
		View layout = a.findViewById(R.id.layout);
		assertEquals(View.VISIBLE, layout.getVisibility());
		assertEquals(R.drawable.splash_bg_default, shadowOf(layout.getBackground()).getCreatedFromResId());
		shadowOf(cm).setActiveNetworkInfo(network);

		// An empty MAC must stop login before any request is sent.
		setMac("");
		start(new Intent());
		assertEquals("MAC地址为空，无法登录/注册！！", ShadowToast.getTextOfLatestToast());
		// A fixed 300 ms pause, since the condition is always false, so that a login request, if
		// one were sent, would reach the log before it is read.
		TestSupport.waitFor(() -> false, 300);
		assertTrue(server.getRequestLog().toString(), !server.getRequestLog().toString().contains("user_logInByMac"));

		// 后台拒绝登录：先是不成功的应答，再是服务器出错
		setMac(MAC);
		// The status sits in a one-element array so the handler lambda sees the change to 503 made
		// later.
		int[] status = { 200 };
		// Listens on the loopback address with port 0, so the system picks a free port.
		HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		refusing.createContext("/", ex -> {
			byte[] body = "{\"code\":\"1\",\"info\":\"login refused\"}".getBytes("UTF-8");
			// A length of -1 sends the headers with no body, so the 503 answer is empty.
			ex.sendResponseHeaders(status[0], status[0] == 200 ? body.length : -1);
			if (status[0] == 200) {
				ex.getResponseBody().write(body);
			}
			ex.close();
		});
		refusing.start();
		// Points the http.proxyPort system property at this server, so requests routed through the
		// HTTP proxy settings now receive its answers.
		System.setProperty("http.proxyPort", String.valueOf(refusing.getAddress().getPort()));
		a = start(new Intent());
		TextView id = a.findViewById(R.id.userId);
		// A 200 answer with code "1" is treated as a failed login: the ID label shows the failure
		// text and the failure toast appears.
		assertTrue(TestSupport.waitFor(() -> "ID:登录失败".equals(id.getText().toString()), 10000));
		assertEquals(app.getString(R.string.user_login_failure), ShadowToast.getTextOfLatestToast());

		status[0] = 503;
		// Clears earlier toasts so the failure toast from the previous start cannot satisfy the
		// next wait.
		ShadowToast.reset();
		a = start(new Intent());
		assertTrue(TestSupport.waitFor(
				() -> app.getString(R.string.user_login_failure).equals(ShadowToast.getTextOfLatestToast()), 10000));
		// After a 503 the page keeps the default splash background.
		assertEquals(R.drawable.splash_bg_default,
				shadowOf(a.findViewById(R.id.layout).getBackground()).getCreatedFromResId());
		refusing.stop(0);
	}

	/** 桌面专题推荐位的Intent，extras和LauncherDataService放的一样 */
	private static Intent topicTile() {
		// A Chinese comment above states that these extras are the same as those the launcher data
		// service uses.
		return new Intent("com.lorvirel.edu.lexue.frontend.action.MAIN").putExtra("pid", "4300")
				.putExtra("bgPoster", "http://img.poster.example/topic/bg_4300.jpg").putExtra("mediaProperty", "topic");
	}

	private Activity start(Intent intent) {
		// setup() runs create, start, resume and makes the activity visible, so views can be laid
		// out and clicked.
		return Robolectric.buildActivity(PrefecturePackageListActivity.class, intent).setup().get();
	}

	private void setMac(String mac) {
		// Replaces the Wi-Fi connection info the app reads, so the MAC can also be made empty.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress(mac);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	private static GridView waitForProducts(Activity a, String... names) {
		GridView grid = a.findViewById(R.id.child_gridView);
		List<String> expected = Arrays.asList(names);
		List<String> shown = new ArrayList<String>();
		// Each poll rebuilds the list from scratch and reads children only while the grid is
		// visible, so a hidden grid counts as showing nothing.
		TestSupport.waitFor(() -> {
			shown.clear();
			for (int i = 0; grid.getVisibility() == View.VISIBLE && i < grid.getChildCount(); i++) {
				shown.add(((TextView) grid.getChildAt(i).findViewById(R.id.item_child_name)).getText().toString());
			}
			return expected.equals(shown);
		}, 20000);
		// The result of waitFor is ignored; this assertion fails with the last list actually seen,
		// which is more useful on timeout.
		assertEquals(expected, shown);
		return grid;
	}

	/** 活动标签的level，不显示时为-1 */
	private static int eventLevel(View item) {
		View event = item.findViewById(R.id.item_event);
		// Example: a visible badge whose background is at level 2 gives 2, and a hidden badge
		// gives -1.
		return event.getVisibility() == View.VISIBLE ? event.getBackground().getLevel() : -1;
	}

	/** 点击一项，返回打开详情的Intent（请求码800），没有打开时为null */
	private static Intent click(Activity a, GridView grid, int position) {
		// Position is passed as both the position and the id of the clicked item.
		grid.performItemClick(grid.getChildAt(position), position, position);
		// Takes the next activity started for a result; that removes it from the queue, so each
		// click sees only its own start.
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		if (started == null) {
			return null;
		}
		// Details are always expected to be started with request code 800.
		assertEquals(800, started.requestCode);
		return started.intent;
	}
}
