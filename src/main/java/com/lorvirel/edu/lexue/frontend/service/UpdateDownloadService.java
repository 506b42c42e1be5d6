/*
 * Runs a self-update inside a started Service. onStartCommand triggers one check per instance, and
 * checkUpdate posts the package name, client code and channel tag, then compares the returned
 * version code with the installed one. downloadApk fetches a newer APK into the update cache
 * directory, and installApk hands the file to an installer. The failure paths and the no-update
 * path call stopSelf; the successful path leaves the service running.
 */
package com.lorvirel.edu.lexue.frontend.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lorvirel.edu.lexue.frontend.bean.AppInfo;
import com.lorvirel.edu.lexue.frontend.util.CachePathUtil;
import com.lorvirel.edu.lexue.frontend.util.GlobalMethod;
import com.lorvirel.edu.lexue.frontend.util.Param;
import com.lorvirel.edu.lexue.frontend.util.UpdateTagSingleton;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.util.List;

/**
 * 后台自升级：查询本应用的新版本，有新版本时下载APK并启动安装；
 * 没有新版本或失败时停止服务，安装完成后由 AppInstalledBroadcastReceiver 停止服务
 */
public class UpdateDownloadService extends Service {

	private static final String TAG = UpdateDownloadService.class.getSimpleName() + " ::: ";
	/** 每个页面都会启动服务，检查或下载进行中时不再重复 */
	private boolean isRunning = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// isRunning is never cleared in this class, so repeat start requests on the same instance
		// are ignored. After stopSelf the system destroys the instance, and the next start gets a
		// new one with the flag false.
		if (!isRunning) {
			isRunning = true;
			checkUpdate();
		}
		return START_NOT_STICKY;
	}

	private void checkUpdate() {
		RequestParams params = new RequestParams();
		params.addBodyParameter(Param.Key.packageName, getPackageName());
		params.addBodyParameter(Param.Key.clientCode, Param.Value.clientCode_standard);
		params.addBodyParameter(Param.Key.channel, UpdateTagSingleton.getUPDATE_TAG(this));
		GlobalMethod.loadData(Param.Url.CHECK_APK_UPDATE, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.i(TAG + "CHECK_APK_UPDATE onFailure..." + msg);
				stopSelf();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				LogUtils.i(TAG + "CHECK_APK_UPDATE result==" + result);
				AppInfo app = null;
				if (GlobalMethod.isSucceedForHttpResponse(result)) {
					// info 是应用列表，取本应用的那一条
					List<AppInfo> list = JSON.parseArray(JSON.parseObject(result).getString("info"), AppInfo.class);
					if (list != null) {
						for (AppInfo a : list) {
							// The loop does not stop at a match, so if the list holds this package
							// twice, the last entry wins.
							if (getPackageName().equals(a.apkpkgname)) {
								app = a;
							}
						}
					}
				}
				int localCode = GlobalMethod.getVersionCode(UpdateDownloadService.this);
				// For example, with installed versionCode 5, an apkvercode of "7" leads to a
				// download, while "5", an empty value or no matching entry leads to stopSelf.
				if (app != null && !TextUtils.isEmpty(app.apkvercode)
						&& Integer.parseInt(app.apkvercode) > localCode) {
					downloadApk(app);
				} else {
					LogUtils.i(TAG + "no newer version, local versionCode==" + localCode);
					stopSelf();
				}
			}
		});
	}

	/**
	 * 下载APK，下载地址的选择和 DialogUtil 相同
	 */
	private void downloadApk(final AppInfo app) {
		// Both the download URL and the install route depend on whether the package named here is
		// installed: appurl and a broadcast when it is, otturl and the system installer otherwise.
		String downUrl = GlobalMethod.isInstalledApp(this, "com.tcl.packageinstaller.service") ? app.appurl : app.otturl;
		if (TextUtils.isEmpty(downUrl)) {
			stopSelf();
			return;
		}
		// The file name carries the version code, for example version 7 gives <package>_7.apk, so
		// each version gets its own file.
		final String filePath = CachePathUtil.getUpdateApkCachePath(this) + "/" + getPackageName() + "_" + app.apkvercode + ".apk";
		// The flags after the path are xUtils' autoResume (true) and autoRename (false): a partial
		// file with this name is continued, and an already complete one ends in the 416 case
		// handled below.
		new HttpUtils().download(downUrl, filePath, true, false, new RequestCallBack<File>() {
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				installApk(responseInfo.result, app);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.i(TAG + "download onFailure..." + msg);
				if (error.getExceptionCode() == 416 && "maybe the file has downloaded completely".equals(msg)) {
					//文件已经下载完毕
					installApk(new File(filePath), app);
				} else {
					stopSelf();
				}
			}
		});
	}

	/**
	 * 启动安装，和 DialogUtil 的安装方式相同
	 */
	private void installApk(File f, AppInfo app) {
		// Makes the file world-readable and its directory traversable, so an installer running as
		// another process can open it.
		GlobalMethod.chmodPath("644", f.getPath());
		GlobalMethod.chmodPath("755", f.getParent());
		LogUtils.i(TAG + "install " + f.getPath());
		if (GlobalMethod.isInstalledApp(this, "com.tcl.packageinstaller.service")) {
			//使用TCL的指定安装
			Intent intent = new Intent("android.intent.action.APPSTORE_INSTALL_APK");
			intent.putExtra("appid", app.appid);
			intent.putExtra("PackageName", app.apkpkgname);
			intent.putExtra("appver", app.apkvername);
			intent.putExtra("currentClassName", "桌面");
			intent.putExtra("Fileurl", f.getPath());
			intent.putExtra("isDownload", false);
			sendBroadcast(intent);
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a Service
			// context, not from an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
			startActivity(intent);
		}
	}
}
