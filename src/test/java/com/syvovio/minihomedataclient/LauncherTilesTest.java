/*
 * Drives the launcher-tile path under Robolectric. A fake home binder is registered for
 * DataManageService's bind intent. A HomeReady broadcast makes the app start a DataManage service,
 * which homeReady runs as LauncherDataService. That service gets the tile answer from the local
 * BackendServer or from the saved KEY_DATA preference and hands titles and Intents to the fake
 * home's setData. setUp resets static singletons and starts a backend. tearDown restores the
 * static URL and stops that backend.
 */
package com.syvovio.minihomedataclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Parcel;

import com.lorvirel.edu.lexue.frontend.ShadowTargetSdk19ContextImpl;
import com.lorvirel.edu.lexue.frontend.TestSupport;
import com.lorvirel.edu.lexue.frontend.service.LauncherDataService;
import com.lorvirel.edu.lexue.frontend.util.GlobalMethod;
import com.lorvirel.edu.lexue.frontend.util.Param;
import com.syvovio.data.service.aidl.DataService;
import com.syvovio.data.service.aidl.Info;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;

import backend.BackendServer;

/** 桌面推荐位：HomeReady 广播 → LauncherDataService → 桌面 UnifiedDataService.setData */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTargetSdk19ContextImpl.class)
public class LauncherTilesTest {
	/**
	 * Captured at class load, so tearDown can undo the URL changes made by
	 * failedOrBadAnswerFallsBackToSaved.
	 */
	private static final String URL = Param.Url.GET_LAUNCHER_DATA;
	/**
	 * The action that tiles opening this app itself are expected to carry.
	 */
	private static final String MAIN = "com.lorvirel.edu.lexue.frontend.action.MAIN";
	private BackendServer server;
	private Application app;
	/**
	 * Number of setData calls so far; homeReady compares it with a snapshot to see whether a
	 * delivery happened.
	 */
	private int calls;
	/**
	 * These three hold the arguments of the latest setData call; each call overwrites them.
	 */
	private String pkg;
	private List<Info> tiles;
	private List<Intent> intents;

	@Before
	public void setUp() throws Exception {
		// Clears ServiceConnectManager's private static instance and DataManageService's static
		// handler, so each test starts without a manager or handler left from an earlier test.
		Field f = ServiceConnectManager.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		DataManageService.mHandler = null;
		server = TestSupport.startBackend();
		app = RuntimeEnvironment.getApplication();
		// 桌面替身：绑定 UnifiedDataService 的一方
		DataService.Stub home = new DataService.Stub() {
			@Override
			public void setData(String p, List<Info> list, List<Intent> in) {
				calls++;
				pkg = p;
				tiles = list;
				intents = in;
			}
		};
		// Robolectric answers a bindService for an intent equal to this action-only one by
		// connecting to home, so the app's bind reaches setData above.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(DataManageService.BIND_SERVICE_PACKAGE_NAME),
				new ComponentName("com.syvovio.home", "UnifiedDataService"), home);
	}

	@After
	public void tearDown() {
		// Param.Url fields are static, so a changed URL would otherwise carry into later tests.
		Param.Url.GET_LAUNCHER_DATA = URL;
		server.stop();
	}

	/** 桌面发出 HomeReady，按系统的方式启动收到的服务，等它绑定桌面 */
	private void homeReady() {
		// These snapshots let the wait below tell whether this round caused a new call or a new
		// binding.
		int before = calls;
		int bound = shadowOf(app).getBoundServiceConnections().size();
		app.sendBroadcast(new Intent("com.syvovio.dataInterface.HomeReady"));
		// Runs the queued broadcast delivery on the main looper so the receiver starts its
		// service.
		shadowOf(Looper.getMainLooper()).idle();
		// Started services come back in order. Earlier starts with the bind action are skipped. If
		// the queue runs out, started is null and getAction throws, failing the test.
		Intent started = shadowOf(app).getNextStartedService();
		while (DataManageService.BIND_SERVICE_PACKAGE_NAME.equals(started.getAction())) {// 绑定桌面时记下的
			started = shadowOf(app).getNextStartedService();
		}
		assertEquals("com.syvovio.minihomedataclient.DataManage", started.getAction());
		assertEquals(app.getPackageName(), started.getPackage());
		// Robolectric does not run started services itself, so the captured Intent goes through
		// create and onStartCommand with flags 0 and startId 1.
		Robolectric.buildService(LauncherDataService.class, started).create().startCommand(0, 1);
		// Waits up to 10000 ms for either signal. The failure case needs the second one, because
		// with nothing saved setData never comes.
		assertTrue(TestSupport.waitFor(() -> calls > before
				|| shadowOf(app).getBoundServiceConnections().size() > bound, 10000));
		// Lets work posted to the main thread before the wait ended finish before the assertions
		// read the fields.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tilesReachHomeWithTheirIntents() {
		ComponentName weather = new ComponentName("com.syvovio.weather", "com.syvovio.weather.Main");
		// Registers an installed activity with a MAIN/LAUNCHER filter, so the third tile resolves
		// to this app's launch Intent and not to the not-installed branch.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(weather);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(weather, launcher);

		homeReady();
		assertEquals(1, calls);
		assertEquals(app.getPackageName(), pkg);// 本应用的进程名
		// prior 的排在前面（后解析的在最前）
		String[] titles = { "乐学综合包", "乐学", "天气预报", "欢乐K歌", "暑期专题", "趣味识字" };
		assertEquals(titles.length, tiles.size());
		// setData gets parallel lists: the i-th Intent must equal the Intent inside the i-th Info.
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], tiles.get(i).getTitle());
			assertEquals(tiles.get(i).getIntent(), intents.get(i));
		}
		Parcel p = Parcel.obtain();// 标题、说明、图片、尺寸：按跨进程时的包看
		tiles.get(0).writeToParcel(p, 0);
		// Rewinds before reading. Per the expected array, width 480 and height 350 are written as
		// strings after the title, description, image URL and link type.
		p.setDataPosition(0);
		assertEquals("[乐学综合包, 全部课程, http://img.poster.example/tile/zone_4209.png, null, startActivity, null, 480, 350]",
				java.util.Arrays.toString(p.createStringArray()));

		Intent in = intents.get(0);
		assertEquals(MAIN, in.getAction());
		assertEquals("4209", in.getStringExtra("pid"));
		assertEquals("http://img.poster.example/zone/bg_4209.jpg", in.getStringExtra("bgPoster"));
		assertEquals("zone", in.getStringExtra("mediaProperty"));
		assertEquals("topic", intents.get(4).getStringExtra("mediaProperty"));
		// 本应用：自己的 action
		in = intents.get(1);
		assertEquals(MAIN, in.getAction());
		assertEquals("history", in.getStringExtra("commonPackageListUI"));
		// 已安装的外部应用：它的启动 Intent
		in = intents.get(2);
		assertEquals(weather, in.getComponent());
		assertTrue(in.hasCategory(Intent.CATEGORY_LAUNCHER));
		// 未安装：打开本应用并带上 appid
		in = intents.get(3);
		assertEquals(MAIN, in.getAction());
		assertEquals("app_8801", in.getStringExtra("appid"));
		// 其它：pid 和 action
		in = intents.get(5);
		assertEquals("com.lorvirel.edu.lexue.frontend.action.DETAILS", in.getAction());
		assertEquals("5002", in.getStringExtra("pid"));

		// 好的应答被保存
		String saved = GlobalMethod.getPreferences(app, "KEY_DATA");
		// Only a good answer is saved, and it is stored as received, starting with code "0".
		assertTrue(saved.startsWith("{\"code\":\"0\"") && saved.contains("趣味识字"));
	}

	@Test
	public void failedOrBadAnswerFallsBackToSaved() throws Exception {
		// 没有保存过：请求失败时什么也不交给桌面
		HttpServer failing = TestSupport.failingProxy();
		// failingProxy makes the tile request fail, so this round shows only a new bound
		// connection and no setData call.
		homeReady();
		assertFalse(shadowOf(app).getBoundServiceConnections().isEmpty());
		assertEquals(0, calls);

		// The saved text uses single quotes, so the app's parser must accept them. It holds one
		// tile with pid 5001.
		String saved = "{'code':'0','info':[{'args':{'title':'保存的','description':'','imageUrl':'','link_type':''},"
				+ "'width':0,'height':0,'mediaProperty':'movie','pid':'5001','action':'a','prior':'0'}]}";
		GlobalMethod.savePreference(app, "KEY_DATA", saved);
		homeReady();
		assertEquals(1, calls);
		assertEquals("保存的", tiles.get(0).getTitle());
		assertEquals("5001", intents.get(0).getStringExtra("pid"));

		// 应答是错的：成功的外壳里没有列表；失败的应答
		failing.stop(0);
		// Routes http through the working backend again, so requests arrive but are answered by
		// the wrong endpoints.
		server.useAsProxy();
		// standard_hits.ws answers code 0 with an object, not a list. user_logInByMac.ws without a
		// mac answers code 1. In both cases the single saved tile must be delivered.
		for (String bad : new String[] { "/standard_hits.ws", "/user_logInByMac.ws" }) {
			Param.Url.GET_LAUNCHER_DATA = Param.Url.ROOT + bad;
			// Cleared so a list left from the previous round cannot pass the assertions.
			tiles = null;
			homeReady();
			assertEquals("保存的", tiles.get(0).getTitle());
			assertEquals(1, tiles.size());
		}
		// Neither bad answer may overwrite the saved text.
		assertEquals(saved, GlobalMethod.getPreferences(app, "KEY_DATA"));
	}
}
