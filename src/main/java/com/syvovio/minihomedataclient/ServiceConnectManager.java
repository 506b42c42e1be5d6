/*
 * A process-wide singleton that holds the latest Info list, this process's name and the remote
 * DataService binder. The ServiceConnection sets or clears the binder and, on connect, sends the
 * list with deliverDatas. updateData sends at once when a binder is held. Otherwise it asks the
 * handler in DataManageService to bind, and onServiceConnected then delivers the stored list.
 */
package com.syvovio.minihomedataclient;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.syvovio.data.service.aidl.DataService;
import com.syvovio.data.service.aidl.Info;

import java.util.ArrayList;

public class ServiceConnectManager {
	private static ServiceConnectManager instance;
	private static Object sync = new Object();
	private DataService mHomeServiceBinder;
	private String myPKGname;
	private ArrayList<Info> mDataList;
	
	private ServiceConnectManager() {
	}
	
	public static ServiceConnectManager getInstance() {
		if ( instance == null ){
			synchronized ( sync ){
				instance =  new ServiceConnectManager();
			}
		}
		return instance ;
	}
	public ServiceConnection getServiceConnection(){
		return mServiceConnection;
	}
	
	/**
	 * Returns true only when data was sent. A null list gives false, and so does a missing
	 * connection, in which case a bind request is first posted; that needs
	 * DataManageService.mHandler to exist already.
	 */
	public boolean updateData(ArrayList<Info> list) {
		if (list != null) {
			mDataList = list;
			if (mHomeServiceBinder != null) {
				return deliverDatas();
			} else {
				DataManageService.mHandler.sendEmptyMessage(DataManageService.CALL_BACK_TO_BIND_LAUNCHER_SERVICE);
			}
		}
		return false;
	}
	public void setDataList( ArrayList<Info> list ) {
		mDataList = list;
	}
	
	public void setCurPkgName(String name){
		myPKGname = name;
	}
	private boolean deliverDatas (){
		boolean flag = false;
		
		ChLogger.print(true,"Service Connected! deliverDatas start" );
		if (mHomeServiceBinder != null) {
			ChLogger.print(true,"Service Connected! deliverDatas mHomeServiceBinder!=null" );
			
			try {
				if ( mDataList != null ){
				    int size = mDataList.size();
                    ChLogger.print(true,"Service Connected! deliverDatas mDataList.size()=" + size);
					// Builds an Intent list in the same order as mDataList, because the parcel
					// form of Info leaves out its Intent.
					ArrayList<Intent> intents = new ArrayList<Intent>();
					for(int i=0; i<size; i++) {
						intents.add(mDataList.get(i).getIntent());
					}
					mHomeServiceBinder.setData(myPKGname, mDataList, intents);
					flag = true;
				}
				
				ChLogger.print(true,"Service Connected! deliverDatas over " );
			} catch ( RemoteException e ) {
				// A failed remote call is logged and the method returns false; the stored list is
				// kept for the next attempt.
				e.printStackTrace();
			}
		}
		return flag ;
	}
		private ServiceConnection mServiceConnection = new ServiceConnection(){
			@Override
			public void onServiceDisconnected(ComponentName componentName){
				// Clearing the binder makes the next updateData rebind instead of calling a dead
				// connection.
				mHomeServiceBinder = null;
			}
			@Override
			public void onServiceConnected(ComponentName componentName, IBinder iBinder){
				// 连接成功之后通过AIDL给Service传递数据
				mHomeServiceBinder = DataService.Stub.asInterface(iBinder);
				ChLogger.print(true,"Service Connected! Component_name = " + componentName);
				deliverDatas();
				
			}
		};
		
	}
