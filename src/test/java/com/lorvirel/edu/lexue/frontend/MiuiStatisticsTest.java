/*
 * Checks that application startup initialises MiStatInterface when the manifest channel is MIUI,
 * and then records the launcher page, but neither initialises nor records with the manifest's own
 * channel. Each test's application class resets the static channel cache and MiStatInterface state
 * before MyApplication.onCreate runs. tearDown resets them again, because both live in static
 * fields shared by every test in one JVM.
 */
package com.lorvirel.edu.lexue.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;

import com.lorvirel.edu.lexue.frontend.activity.PrefecturePackageListActivity;
import com.lorvirel.edu.lexue.frontend.dizi.R;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import backend.BackendServer;

/**
 * 渠道号含 MIUI 时应用初始化小米统计，启动界面记录页面的开始和结束；其他渠道都不做
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi", application = MiuiStatisticsTest.ManifestApplication.class)
public class MiuiStatisticsTest {

	/** 应用创建前清掉其他测试留下的渠道号缓存，再走 MyApplication.onCreate */
	public static class ManifestApplication extends MyApplication {
		@Override
		public void onCreate() {
			resetStatics();
			super.onCreate();
		}
	}

	/** 清单的 UMENG_CHANNEL 换成 MIUI */
	public static class MiuiApplication extends ManifestApplication {
		@Override
		public void onCreate() {
			// The metadata must be written before super.onCreate: ManifestApplication then clears
			// only the cached channel, since setChannel(null) leaves metadata alone, so
			// MyApplication reads MIUI.
			shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).applicationInfo.metaData
					.putString("UMENG_CHANNEL", "MIUI");
			super.onCreate();
		}
	}

	private BackendServer server;

	/** 渠道号缓存与统计替身是静态的，同一JVM里的测试之间要清掉 */
	static void resetStatics() {
		try {
			TestSupport.setChannel(null);
			// The initialized flag is static, so without this reset one test's initialisation
			// would leak into the other test's isInitialized check, depending on run order.
			java.lang.reflect.Field init = MiStatInterface.class.getDeclaredField("initialized");
			init.setAccessible(true);
			init.set(null, false);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		MiStatInterface.getRecordedPages().clear();
	}

	@After
	public void tearDown() {
		server.stop();
		resetStatics();
	}

	@Test
	@Config(application = MiuiApplication.class)
	public void miuiChannel() {
		assertTrue(MiStatInterface.isInitialized());
		showAndLeaveLauncher();
		// After pause, the list holds the launcher's simple class name exactly once.
		assertEquals(Arrays.asList("PrefecturePackageListActivity"), MiStatInterface.getRecordedPages());
	}

	@Test
	public void otherChannel() {
		assertFalse(MiStatInterface.isInitialized());
		showAndLeaveLauncher();
		assertTrue(MiStatInterface.getRecordedPages().isEmpty());
	}

	private void showAndLeaveLauncher() {
		server = TestSupport.startBackend();
		ActivityController<PrefecturePackageListActivity> controller = Robolectric
				.buildActivity(PrefecturePackageListActivity.class).setup();
		final GridView grid = (GridView) controller.get().findViewById(R.id.child_gridView);
		// Waiting for grid children makes sure the activity has finished loading from the backend
		// before it is paused.
		assertTrue(TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getChildCount() > 0, 20000));
		controller.pause();
	}
}
