/*
 * Holds the process-wide Application object in a static field set in onCreate, and keeps the
 * logged-in User in memory for activities to read and replace. When the update tag contains
 * "MIUI", it also starts the Xiaomi statistics SDK with logging and crash capture enabled.
 * getInstance returns null until onCreate has run.
 */
package com.lorvirel.edu.lexue.frontend;

import android.app.Application;

import com.lorvirel.edu.lexue.frontend.bean.User;
import com.lorvirel.edu.lexue.frontend.util.UpdateTagSingleton;
import com.lidroid.xutils.util.LogUtils;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

public class MyApplication extends Application {
	private static MyApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		LogUtils.i("Lexue3.0 Application onCreate...");
		
		String updateTag = UpdateTagSingleton.getUPDATE_TAG(instance);
		if(updateTag.contains("MIUI")){
			//埋点工具初始化
			MiStatInterface.initialize(this, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY", UpdateTagSingleton.getUPDATE_TAG(this));
			//设置上传策略
			 MiStatInterface.setUploadPolicy(3, 0L);//小米埋点
			 MiStatInterface.enableLog();
			 MiStatInterface.enableExceptionCatcher(true);// 小米异常捕获框架,取该功能自动崩溃统计功能
		}
	}
	public static MyApplication getInstance() {
		return instance;
	}
	//用于记录本地用户的信息
	private User mUser;

	/**
	 * Returns null until setUser is called, for example by BaseActivity.loginByMac after a
	 * successful login.
	 */
	public User getCurrentUser() {
		return mUser;
	}

	public void setUser(User user) {
		mUser = user;
	}
}
