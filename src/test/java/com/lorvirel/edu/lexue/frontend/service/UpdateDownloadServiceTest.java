/*
 * Exercises the self-update service, the app download dialog in DialogUtil, and the receiver for
 * installed packages. The download dialog is followed through downloading, installing, failure,
 * retry and missing data. Install requests are seen as a started ACTION_VIEW activity with the APK
 * type, or as a broadcast when a package named like an installer service is present. setUp clears
 * DialogUtil's static download dialog and its private static download handler by reflection, so
 * every test builds them again.
 */
package com.lorvirel.edu.lexue.frontend.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.lorvirel.edu.lexue.frontend.TestSupport;
import com.lorvirel.edu.lexue.frontend.activity.PrefecturePackageListActivity;
import com.lorvirel.edu.lexue.frontend.bean.AppInfo;
import com.lorvirel.edu.lexue.frontend.dizi.R;
import com.lorvirel.edu.lexue.frontend.receiver.AppInstalledBroadcastReceiver;
import com.lorvirel.edu.lexue.frontend.util.CachePathUtil;
import com.lorvirel.edu.lexue.frontend.util.DialogUtil;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import backend.BackendServer;

/** 自升级、应用下载框（DialogUtil.showDownloadDialog）和安装结果的接收者 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class UpdateDownloadServiceTest {
	/**
	 * MIME type that install intents must carry.
	 */
	private static final String APK = "application/vnd.android.package-archive";
	private BackendServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		DialogUtil.downloadDialog = null;
		// downloadHttpHandler is private and static, so it can only be reset through reflection.
		Field f = DialogUtil.class.getDeclaredField("downloadHttpHandler");
		f.setAccessible(true);
		f.set(null, null);
		server = TestSupport.startBackend();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private Intent nextStartedActivity() {
		Intent[] started = new Intent[1];
		// The install intent arrives only after an asynchronous download, so polling is needed;
		// the one-element array carries the intent out of the lambda.
		TestSupport.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null, 10000);
		return started[0];
	}

	@Test
	public void newerVersionIsDownloadedAndInstalled() {
		// Creating the activity is enough to start the update service; the test then runs that
		// service from the same intent.
		Robolectric.buildActivity(PrefecturePackageListActivity.class).create();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(UpdateDownloadService.class.getName(), start.getComponent().getClassName());
		// startCommand takes flags 0 and start ID 1.
		Robolectric.buildService(UpdateDownloadService.class, start).create().startCommand(0, 1);

		Intent install = nextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(APK, install.getType());
		File apk = new File(install.getData().getPath());
		// The file goes into the update cache as package name plus "_2.apk"; 2 is the newest
		// version, since the same-version test sees no download at version code 2.
		assertEquals(new File(CachePathUtil.getUpdateApkCachePath(app), app.getPackageName() + "_2.apk"), apk);
		// 20480 bytes means the whole file was written before the install began.
		assertEquals(20480, apk.length());

		// 别的应用装好了：服务继续；本应用装好了：停止自升级服务
		packageAdded("com.syvovio.karaoke");
		// Another package being installed leaves the service running.
		assertNull(shadowOf(app).getNextStoppedService());
		packageAdded(app.getPackageName());
		assertEquals(UpdateDownloadService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	/** Robolectric 登记清单里的接收者时丢了 data scheme：按清单找到接收者，直接交给它 */
	private void packageAdded(String pkg) {
		// The package name travels in a "package:" URI, as with real package-added broadcasts.
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg));
		// Only the first resolved receiver is checked, and it must be
		// AppInstalledBroadcastReceiver.
		ResolveInfo r = app.getPackageManager().queryBroadcastReceivers(added, 0).get(0);
		assertEquals(AppInstalledBroadcastReceiver.class.getName(), r.activityInfo.name);
		new AppInstalledBroadcastReceiver().onReceive(app, added);
	}

	@Test
	public void sameVersionIsLeftAlone() {
		// Makes the installed version equal to the newest one, so the service stops after the info
		// query and never downloads.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		ServiceController<UpdateDownloadService> c = Robolectric.buildService(UpdateDownloadService.class)
				.create().startCommand(0, 1);
		assertTrue(TestSupport.waitFor(() -> shadowOf(c.get()).isStoppedBySelf(), 10000));
		assertTrue(server.getRequestLog().contains("/apkInfo_listInfo.ws"));
		assertFalse(server.getRequestLog().contains("/download.ws"));
	}

	private static AppInfo karaoke() {
		AppInfo k = new AppInfo();
		k.title = "欢乐K歌";
		k.summary = "电视上的K歌房。";
		k.apkpkgname = "com.syvovio.karaoke";
		k.appurl = k.otturl = "http://api.service.example/download.ws?fileName=karaoke_1.0.apk";
		return k;
	}

	private static String text(int id) {
		return ((TextView) DialogUtil.downloadDialog.findViewById(id)).getText().toString();
	}

	/**
	 * Counts the install broadcasts sent so far; each completed download adds one.
	 */
	private long installBroadcasts() {
		return shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> "android.intent.action.APPSTORE_INSTALL_APK".equals(i.getAction())).count();
	}

	private void installResult(Activity a, String error) {
		Intent result = new Intent("com.android.packageinstaller.PackageInstall");
		result.putExtra("packagename", "com.syvovio.karaoke");
		result.putExtra("error", error);
		a.sendBroadcast(result);
		// Runs the main looper so the registered receiver handles the result before the
		// assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void downloadDialogDownloadsInstallsAndTakesTheResult() {
		PackageInfo tcl = new PackageInfo();
		tcl.packageName = "com.tcl.packageinstaller.service";// TCL 的安装服务：用广播安装，再广播结果
		// With this package installed, installs are broadcast with the file path and the result
		// arrives as a broadcast.
		shadowOf(app.getPackageManager()).installPackage(tcl);
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		DialogUtil.showDownloadDialog(a, karaoke());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("欢乐K歌", text(R.id.dialog_title));
		assertEquals("电视上的K歌房。", text(R.id.dialog_content).trim());

		DialogUtil.downloadDialogBtn.performClick();
		assertEquals("下载中...", DialogUtil.downloadDialogBtn.getText());
		assertTrue(TestSupport.waitFor(() -> installBroadcasts() == 1, 10000));
		assertEquals("100%", text(R.id.dialog_progress_text));
		// The progress bar's maximum equals the file size, 8192 bytes, and it turns indeterminate
		// while installing.
		assertEquals(8192, DialogUtil.downloadDialogProgressBar.getMax());
		assertTrue(DialogUtil.downloadDialogProgressBar.isIndeterminate());// 安装中
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent install = sent.get(sent.size() - 1);
		assertEquals("com.syvovio.karaoke", install.getStringExtra("PackageName"));
		File apk = new File(install.getStringExtra("Fileurl"));
		assertEquals(8192, apk.length());

		// A "begin" result keeps the file and only changes the button to the installing text.
		installResult(a, "begin");// 只是开始的通知
		assertTrue(apk.exists());
		assertEquals("安装中...", DialogUtil.downloadDialogBtn.getText());
		// An "error" result deletes the file, shows a toast and offers download again.
		installResult(a, "error");
		assertFalse(apk.exists());
		assertEquals("安装失败!! 请重新下载安装。", ShadowToast.getTextOfLatestToast());
		assertEquals("重新下载/安装", DialogUtil.downloadDialogBtn.getText());

		DialogUtil.downloadDialogBtn.performClick();
		assertTrue(TestSupport.waitFor(() -> installBroadcasts() == 2, 10000));
		// "sucessful", spelled as the code expects, removes the file and closes the dialog.
		installResult(a, "sucessful");
		assertFalse(apk.exists());
		assertFalse(DialogUtil.downloadDialog.isShowing());

		// 结果里没有error：按安装失败处理
		DialogUtil.showDownloadDialog(a, karaoke());
		DialogUtil.downloadDialogBtn.performClick();
		assertTrue(TestSupport.waitFor(() -> installBroadcasts() == 3, 10000));
		// A result with no error extra is handled like a failure.
		installResult(a, null);
		assertFalse(apk.exists());
		assertEquals("重新下载/安装", DialogUtil.downloadDialogBtn.getText());
	}

	@Test
	public void failedDownloadOffersRetryAndCompleteFileInstalls() throws Exception {
		// Routes the download through a proxy that fails, so the first attempt ends in the retry
		// state.
		HttpServer failing = TestSupport.failingProxy();
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		AppInfo k = karaoke();
		DialogUtil.showDownloadDialog(a, k);
		shadowOf(Looper.getMainLooper()).idle();
		DialogUtil.downloadDialogBtn.performClick();
		assertTrue(TestSupport.waitFor(() -> "重新下载".equals(DialogUtil.downloadDialogBtn.getText().toString()), 10000));
		assertEquals("下载失败，请重新尝试下载。", ShadowToast.getTextOfLatestToast());

		// 文件早已下载完整：服务器答 416，直接安装
		failing.stop(0);
		server.useAsProxy();
		// Builds the cache path of the download. The last "/" of the URL comes before
		// "download.ws?fileName=karaoke_1.0.apk", so that tail, slash included, becomes the file
		// name.
		File apk = new File(CachePathUtil.getUpdateApkCachePath(a) + "/" + k.otturl.substring(k.otturl.lastIndexOf("/")));
		try (FileOutputStream out = new FileOutputStream(apk)) {
			// Writes 8192 bytes, the full file size, so the server's 416 answer leads straight to
			// install.
			out.write(new byte[8192]);
		}
		DialogUtil.downloadDialogBtn.performClick();
		Intent install = nextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals(APK, install.getType());
		// Without the installer package, install goes through ACTION_VIEW and the dialog closes.
		assertFalse(DialogUtil.downloadDialog.isShowing());
	}

	@Test
	public void noAppInfoOrNoUrlToasts() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// Null app data creates no dialog, only the error toast.
		DialogUtil.showDownloadDialog(a, null);
		assertEquals("下载数据出错，请稍后重试！", ShadowToast.getTextOfLatestToast());
		assertNull(DialogUtil.downloadDialog);
		AppInfo k = karaoke();
		// An empty download URL still opens the dialog; the click only toasts and leaves the
		// button on its first text.
		k.otturl = "";
		DialogUtil.showDownloadDialog(a, k);
		DialogUtil.downloadDialogBtn.performClick();
		assertEquals("App下载地址出错！", ShadowToast.getTextOfLatestToast());
		assertEquals("立即下载", DialogUtil.downloadDialogBtn.getText());
	}
}
