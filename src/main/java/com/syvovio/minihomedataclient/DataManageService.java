/*
 * A started service that gathers Info data and pushes it to a remote data service over
 * DataService. onStartCommand posts an init message, and the handler then calls initDataList,
 * which returns null here. Data comes back through onDataInited, which stores the list in the
 * shared ServiceConnectManager and posts a bind message. After binding, ServiceConnectManager
 * delivers the list.
 */
package com.syvovio.minihomedataclient;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.syvovio.data.service.aidl.Info;

import java.util.ArrayList;
import java.util.List;

public class DataManageService extends Service {
	
	public static final int RECEIVE_CAST_TO_INIT_DATA = 1;
	public static final int CALL_BACK_TO_BIND_LAUNCHER_SERVICE = 3;
	public final static String BIND_SERVICE_PACKAGE_NAME = "com.syvovio.data.service.UnifiedDataService";//绑定目标Service类的包名
	
	private ServiceConnectManager mConnectManager;//管理Service绑定和做数据遍历
	/**
	 * This is static so that ServiceConnectManager can post a rebind; it is null until onCreate
	 * runs.
	 */
	public static Handler mHandler ; //接收回调消息
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind to this service; it can only be started.
		return null;
	}
	@Override
	public void onCreate() {
		ChLogger.print(false,"DataManageService onCreate Start.");
		mConnectManager = ServiceConnectManager.getInstance();
		
      	// The handler must exist before onStartCommand posts to it. A Handler built with no Looper
      	// argument uses the looper of the thread running onCreate, so messages are handled on that
      	// thread.
      	initHandler();
		mConnectManager.setCurPkgName(getCurProcessName(getApplicationContext()));
		super.onCreate();
	}
	private void initHandler(){
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case RECEIVE_CAST_TO_INIT_DATA://接收Home发出的广播开始初始化数据
						ChLogger.print(false,"handleMessage ,Msg.RECEIVE_CAST_TO_INIT_DATA  ");
						// The returned list is ignored; data has to reach the manager through
						// onDataInited or onDataUpdate.
						initDataList();
						break;
					case CALL_BACK_TO_BIND_LAUNCHER_SERVICE://回调开始绑定
						ChLogger.print(false,"handleMessage ,Msg.CALL_BACK_DATA_LOADED  ");
						// Binds by action string; once connected, the shared ServiceConnection
						// delivers the stored list.
						bindService(new Intent(BIND_SERVICE_PACKAGE_NAME),mConnectManager.getServiceConnection(), Context.BIND_AUTO_CREATE);
						break;
 
				}
				super.handleMessage(msg);
			}
		};
	}
	@Override
	public int onStartCommand(Intent intent , int flags , int startId) {
		ChLogger.print(false,"onStartCommand ,intent  =  "+intent+" ,startId = "+startId+",flags = "+flags);
		mHandler.sendEmptyMessage(RECEIVE_CAST_TO_INIT_DATA);
		return super.onStartCommand(intent , flags , startId);
	}
	@Override
	public void onDestroy() {
		
		super.onDestroy();
	}
	protected ArrayList<Info> initDataList() {
		return null;
	};
	
	/**
	 * 数据初始化后的回调函数
	 * 再次绑定Service并且把最新的数据传递
	 */
	public final void onDataInited( ArrayList<Info> list ) {
		if (list != null){
			mConnectManager.setDataList(list);
		}
		mHandler.sendEmptyMessage(CALL_BACK_TO_BIND_LAUNCHER_SERVICE);
	}
	
	/**
	 * 数据更新后的回调函数
	 * 如果已经连接上Service直接传递数据，否则重新绑定
	 */
	public final void  onDataUpdate ( ArrayList<Info> list ) {
		if (list != null){
			mConnectManager.updateData(list);
		}
	}


	/**
	 * Finds this process's name by matching its pid among the running processes, and returns null
	 * when none matches.
	 */
	public static String getCurProcessName(Context context) {
		/**
		 * 获取当前进程id
		 */

		int pid = android.os.Process.myPid();

		/**
		 * 获取进程管理器
		 */

		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		/**
		 * 从进程管理器获取当前内存中正在执行的应用程序
		 */

		List<ActivityManager.RunningAppProcessInfo> runningAppList = mActivityManager.getRunningAppProcesses();

		/**
		 * 从正在执行的应用程序列表中获取与当前进程id相同的应用程序名
		 */

		for (ActivityManager.RunningAppProcessInfo appProcess : runningAppList) {
			if (appProcess.pid == pid) {

				/**
				 * 获取应用程序名
				 */
				ChLogger.print(false,"getCurProcessName , name = "+appProcess.processName);
				return appProcess.processName;
			}

		}

		return null;

	}

}
