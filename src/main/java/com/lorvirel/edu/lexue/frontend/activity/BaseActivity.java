/*
 * Base activity for the app's screens. On every creation it prepares the sound helper, initializes
 * the update tag and logo state through GlobalMethod, and starts UpdateDownloadService; resume and
 * pause are reported to Umeng analytics. Subclasses also get helpers: clearing a list's selection
 * through reflection when the list loses focus, a back button that finishes the activity, and
 * loginByMac. loginByMac posts the device MAC address, stores the parsed User in MyApplication and
 * its huanid in ConstantUtil.HUAN_ID, and then forwards each event to the caller's callback.
 */
package com.lorvirel.edu.lexue.frontend.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;

import com.alibaba.fastjson.JSON;
import com.lorvirel.edu.lexue.frontend.MyApplication;
import com.lorvirel.edu.lexue.frontend.bean.User;
import com.lorvirel.edu.lexue.frontend.dizi.R;
import com.lorvirel.edu.lexue.frontend.service.UpdateDownloadService;
import com.lorvirel.edu.lexue.frontend.util.ConstantUtil;
import com.lorvirel.edu.lexue.frontend.util.DialogUtil;
import com.lorvirel.edu.lexue.frontend.util.GlobalMethod;
import com.lorvirel.edu.lexue.frontend.util.Param;
import com.lorvirel.edu.lexue.frontend.util.SoundUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;

/**
 * 全局的界面基类
 * add listener to set the view selection to -1 of the className listview
 * add function not to display the item when the listview not has focus 
 * 
 */
public class BaseActivity extends Activity {

	/**
	 * Set to this in onCreate and used as the Context by loginByMac and its callbacks, so those
	 * helpers only work after onCreate.
	 */
	protected Activity mContext = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;// 初始化
		
		//init the sound effect
		SoundUtil.getInstance(this);
		GlobalMethod.initUpdateTagAndCollboratLogoIndext(this);
		// Runs on every activity creation; starting a service that is already running just
		// delivers another start request to it.
		Intent intent = new Intent(mContext, UpdateDownloadService.class);  
	    startService(intent);
	} 

	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session timing relies on onResume and onPause being paired in each activity, so
		// subclasses that override them need to call super.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		LogUtils.i("BaseActivity onStop");
		
	}
	
	/**
	 * setSelectionInt is not public, so it is found by reflection and called with -1 to clear the
	 * selected position and hide the focus frame. Every declared method with that name is invoked.
	 * If none exists nothing happens, and any exception from a changed signature is only printed.
	 */
	protected void clearAbsListViewSelectionInt(AbsListView absListView)
    {
        try
        {
            Class<AbsListView> className = (Class<AbsListView>) Class
                    .forName("android.widget.AbsListView");
            Method[] flds = className.getDeclaredMethods();
            for(Method f : flds)
            {
            	//  清除选择
                if("setSelectionInt".equals(f.getName()))
                {
                    f.setAccessible(true);
                    f.invoke(absListView, -1);
                }
            }
         }catch(Exception e)
        {
            e.printStackTrace();
        }
    }
	
	/**
	 * 单独封装了一个清除焦点的功能，清除listview 中的焦点设置为-1，防止显示焦点框
	 */
	protected void clearFoucus(final AbsListView absListView){
		//这里根据hasFocus的标识进行控制，用于判断是否是获取焦点
		absListView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				LogUtils.i("focusChangeListenter="+hasFocus);
				// Selection is cleared only when focus leaves the list; gaining focus leaves the
				// list's own selection alone.
				if(!hasFocus){
					LogUtils.i("hasFocus="+hasFocus);
					clearAbsListViewSelectionInt(absListView);
				}
			}
		});
		
	}
	
	protected void setBackClickListener(ImageButton image){
		image.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Makes the button behave like the back key for this screen.
				finish();
			}
			
		});
	}
	
	/**
	 * 通过HttpUtils 用设备的MAC地址登录账号
	 * */
	protected HttpHandler loginByMac(final RequestCallBack callBack) {
		// Stays null when the network is unavailable or the MAC is empty; in those cases no
		// request is sent and callBack is never called.
		HttpHandler handler = null;
		if(!GlobalMethod.isNetworkAvailable(mContext)){//如果连接网络不可用
			// No request starts on this path, so any progress dialog that may be showing is
			// dismissed before the toast.
			DialogUtil.cancelProgressDialog();
			GlobalMethod.showToast(mContext, R.string.network_not_available);
		}else{
			String mac = GlobalMethod.getMacAddress(mContext);
			if (TextUtils.isEmpty(mac)){				
				GlobalMethod.showToast(mContext, "MAC地址为空，无法登录/注册！！");
			}else{
				//发起请求后端登录接口
				RequestParams params = new RequestParams();
				params.addBodyParameter("clientCode","standard");
				params.addBodyParameter("deviceType","tv");
				params.addBodyParameter("mac",mac);
				LogUtils.i("登陆requst=="+Param.Url.LOGIN_BY_MAC+"clientCode=standard&deviceType=tv&mac="+mac);
				
				// xUtils sends the request asynchronously; the returned handler lets the caller
				// cancel it.
				handler = new HttpUtils().send(HttpRequest.HttpMethod.POST, Param.Url.LOGIN_BY_MAC,params,new RequestCallBack<String>() {

					@Override
					public void onStart() {
						DialogUtil.showProgressDialog(mContext);
						if(callBack != null){
							callBack.onStart();
						}
					}
					@Override
					public void onFailure(HttpException exception, String message) {
						LogUtils.i(" loginByMac onFailure..." + message);
						if(callBack != null){
							callBack.onFailure(exception, message);
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						String result = response.result;
						LogUtils.i(" loginByMac result=="+result);
						// The user JSON is nested two levels deep: the top-level "info" holds an
						// object whose own "info" is the User, such as
						// {"info":{"info":{"huanid":...}}}. Each level is re-parsed from its
						// string form.
						if(GlobalMethod.isSucceedForHttpResponse(result)){  //登陆成功返回用户信息
							String datas =JSON.parseObject(result).getString("info");
							String userDatas = JSON.parseObject(datas).getString("info");
							User user = JSON.parseObject(userDatas,User.class);
							if(user!=null){
								//登录成功后，获取唯一标识
								ConstantUtil.HUAN_ID = user.huanid;
								MyApplication.getInstance().setUser(user);
								LogUtils.i("huanId=="+ConstantUtil.HUAN_ID+" user.huanid=="+user.huanid);
								
							}						
						}
						// Forwarded whether or not the login succeeded or a user was parsed; the
						// callback receives the raw response.
						if(callBack != null){
							callBack.onSuccess(response);
						}
					}

				});

			}
		}


		return handler;
	}
	
}
