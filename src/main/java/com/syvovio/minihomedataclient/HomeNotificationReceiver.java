/*
 * Listens for the home-ready broadcast. On that action only, it starts the DataManage service,
 * limited to the package named by the current process name, which begins data initialization.
 */
package com.syvovio.minihomedataclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class HomeNotificationReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent != null){
			final String action = intent.getAction();
			ChLogger.print(true," HomeNotificationReceiver , intent.action =  " + action);
			if (action != null){
				if (action.equals("com.syvovio.dataInterface.HomeReady")) {
					Intent intent_service = new Intent("com.syvovio.minihomedataclient.DataManage");
					String pkg = DataManageService.getCurProcessName(context);
					intent_service.setPackage(pkg);
					ChLogger.print(true," HomeNotificationReceiver ,context =  " + context +" ,pkg_name = "+pkg);
					context.startService(intent_service);
				}
			}
		}
		
	}
	
}
