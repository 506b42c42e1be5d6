/*
 * Handles install-result broadcasts. It deletes the installed APK file, reports success or failure
 * through a callback, and stops UpdateDownloadService when the installed package is this app
 * itself. The action it accepts depends on the device. If a package named
 * com.tcl.packageinstaller.service is installed, it takes that installer's custom action, which
 * carries packagename and error extras; otherwise it takes the system package-added broadcast.
 * setFilePath and setInstalledCallBack must be called before the broadcast arrives; while either
 * is unset, that step is skipped.
 */
package com.lorvirel.edu.lexue.frontend.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lorvirel.edu.lexue.frontend.service.UpdateDownloadService;
import com.lorvirel.edu.lexue.frontend.util.GlobalMethod;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;

public class AppInstalledBroadcastReceiver  extends BroadcastReceiver {
	private AppInstalledResultCallback mAppInstalledResultCallback;
	private String filePath;
	
	public interface AppInstalledResultCallback{
		public void onInstalledResult(boolean isSucceed);
	}
	/**
	 * 
	 * 设置安装完文件路径以便安装完成删除文件
	 * @param path
	 */
	public void setFilePath(String path){
		this.filePath = path;
	}
	
	public void setInstalledCallBack(AppInstalledResultCallback callBack) {
		this.mAppInstalledResultCallback = callBack;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		// Compared exactly and case-sensitively against the error extra.
		String SUCESSFUL = "sucessful";
		String packagename = intent.getStringExtra("packagename");
		String error = intent.getStringExtra("error");
		// The accepted action is chosen again on each broadcast by checking whether that installer
		// package is present.
		boolean isTclStb = GlobalMethod.isInstalledApp(context, "com.tcl.packageinstaller.service");
		String mAction;
		if (isTclStb) {
			mAction = "com.android.packageinstaller.PackageInstall";
		} else {
			mAction = Intent.ACTION_PACKAGE_ADDED;
		}
		// 系统安装广播不带结果，视为安装成功，包名取自data
		if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)){
		    error = SUCESSFUL;
		    packagename = intent.getData().getSchemeSpecificPart();
		}
		LogUtils.i("app installed receiver onReceive()...packagename==" + packagename + "#####error:" + error);
		// When the custom installer is present, a system package-added broadcast is rewritten
		// above but then fails this check and is ignored.
		if (intent.getAction().equals(mAction)) {
			boolean isSucceed = true;
			// Any error value other than the success marker or "begin", including a missing extra,
			// counts as a failure.
			if (!SUCESSFUL.equals(error)) {
				// A "begin" notice is only a progress event: return without deleting the file or
				// calling back.
				if ("begin".equals(error)) {
					return;
				}
				LogUtils.i("安装结果 ：：packagename ：：安装失败");
				isSucceed = false;
			} else {
				LogUtils.i("安装结果 ：：安装成功");
				LogUtils.i("packagename = " + packagename);
			}
			//安装完成删除文件
			if(!TextUtils.isEmpty(filePath)){
				File file = new File(filePath);
				if(file.exists()){
					file.delete();
				}
			}
			//安装结果回调
			if (mAppInstalledResultCallback != null) {
				mAppInstalledResultCallback.onInstalledResult(isSucceed);
			}
			//执行后台自升级，自升级完需要关闭service
			//如果是升级完成，则判断是否乐学被安装，如果乐学被安装，才关闭service（过滤需要安装其他apk的情况）
			if(context.getPackageName().equals(packagename)){
				LogUtils.i("AppInstalledBroadcastReceiver...停止自升级服务");
				Intent mIntent = new Intent(context, UpdateDownloadService.class);
				context.stopService(mIntent);
			}
		}
	}

}
