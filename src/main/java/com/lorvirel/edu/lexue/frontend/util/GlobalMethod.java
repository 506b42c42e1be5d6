/*
 * Static helpers for network and device queries, backend response checks, version and manifest
 * lookups, toasts, list selection through reflection, POST requests through xUtils, price text,
 * random numbers, package checks, preferences and chmod. The only shared state the helpers touch
 * is the lexue_preferences file and ConstantUtil.COLLBORAT_LOGO_INDEXT, which
 * initUpdateTagAndCollboratLogoIndext writes.
 */
package com.lorvirel.edu.lexue.frontend.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lorvirel.edu.lexue.frontend.bean.Product;
import com.lorvirel.edu.lexue.frontend.dizi.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.lang.reflect.Method;
import java.util.Random;

/**
 * 全局公用方法
 */
public class GlobalMethod {

	/**
	 * Every preference read and write goes to this one private SharedPreferences file.
	 */
	private static final String PREFERENCES_NAME = "lexue_preferences";

	/**
	 * 判断网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 获取设备的MAC地址（WifiManager 的连接信息），没有时返回空串
	 */
	public static String getMacAddress(Context context) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// Each lookup may give null, and any null along the chain ends in the empty string.
		WifiInfo info = wm != null ? wm.getConnectionInfo() : null;
		String mac = info != null ? info.getMacAddress() : null;
		return mac != null ? mac : "";
	}

	/**
	 * 后台接口是否返回成功：{"code":"0","info":...}
	 */
	public static boolean isSucceedForHttpResponse(String result) {
		if (TextUtils.isEmpty(result)) {
			return false;
		}
		try {
			// Only a top-level code whose string form is "0" counts as success; for example,
			// {"code":"1"} or a missing code gives false, and unparsable text is logged and also
			// gives false.
			return "0".equals(JSON.parseObject(result).getString("code"));
		} catch (Exception e) {
			LogUtils.e("isSucceedForHttpResponse bad json: " + result);
			return false;
		}
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Returns 0 when the package cannot be found, so any server version of 1 or more then compares
	 * as newer.
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 读取渠道号，并按渠道设置合作方logo的level：
	 * 0 无合作方，1 HUAN，2 MIUI，3 ALITV，4 INPHIC
	 */
	public static void initUpdateTagAndCollboratLogoIndext(Context context) {
		String updateTag = UpdateTagSingleton.getUPDATE_TAG(context);
		// The tests run in this order and the first match wins, so a tag containing both the first
		// and second tested substrings gets level 1. ConstantUtil.COLLBORAT_LOGO_INDEXT keeps its
		// initial 0 until this runs.
		if (updateTag.contains("HUAN")) {
			ConstantUtil.COLLBORAT_LOGO_INDEXT = 1;
		} else if (updateTag.contains("MIUI")) {
			ConstantUtil.COLLBORAT_LOGO_INDEXT = 2;
		} else if (updateTag.contains("ALITV")) {
			ConstantUtil.COLLBORAT_LOGO_INDEXT = 3;
		} else if (updateTag.contains("INPHIC")) {
			ConstantUtil.COLLBORAT_LOGO_INDEXT = 4;
		} else {
			ConstantUtil.COLLBORAT_LOGO_INDEXT = 0;
		}
	}

	/**
	 * 通过反射调用 AbsListView.setSelectionInt(-1)，清除选中，防止显示焦点框
	 */
	public static void clearAbsListViewSelectionInt(AbsListView absListView) {
		setSelectionInt(absListView, -1);
	}

	/**
	 * 延时 delayMillis 毫秒后通过反射调用 setSelectionInt(selection)，
	 * 数据加载完后把选中项重置到 selection（0 即第一项）
	 */
	public static void clearAbsListViewSelectionInt(final AbsListView absListView, long delayMillis, final int selection) {
		// Runs on the main thread after the delay; for example, delayMillis 300 and selection 0
		// select the first item 300 ms later.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				setSelectionInt(absListView, selection);
			}
		}, delayMillis);
	}

	private static void setSelectionInt(AbsListView absListView, int selection) {
		try {
			// setSelectionInt is not public, so it is looked up among AbsListView's declared
			// methods and made accessible; any reflection exception is only printed.
			Method[] methods = AbsListView.class.getDeclaredMethods();
			for (Method m : methods) {
				if ("setSelectionInt".equals(m.getName())) {
					m.setAccessible(true);
					m.invoke(absListView, selection);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * POST 请求后台接口，callBack 可以为空
	 */
	public static void loadData(String url, RequestParams params, RequestCallBack<String> callBack) {
		// A null callback is replaced by one that only logs, so callers that do not need the
		// response can pass null.
		if (callBack == null) {
			callBack = new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					LogUtils.i("loadData result==" + responseInfo.result);
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					LogUtils.i("loadData onFailure..." + msg);
				}
			};
		}
		// Each call builds a new HttpUtils and returns at once; the callback runs when the request
		// completes.
		new HttpUtils().send(HttpRequest.HttpMethod.POST, url, params, callBack);
	}

	/**
	 * 关闭硬件加速，用软件绘制（Html 文字）
	 */
	public static void setLayerType(View view) {
		view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	/**
	 * 读取 AndroidManifest.xml 中 application 的 meta-data，没有时返回 null
	 */
	public static Object getMetaDataValue(Context context, String name) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// The value keeps the type the manifest gave it, so callers cast the returned Object
			// themselves.
			return ai.metaData != null ? ai.metaData.get(name) : null;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 按付费方式设置价格文字（包月、包季、半年、包年、永久、免费）和购买按钮的文字
	 */
	public static void setPayMode(Activity activity, Product product, TextView price, Button buy, String paymode) {
		int modeRes;
		// A price of 0 or below counts as free even when paymode names a period, and an
		// unrecognised or null paymode falls through to the monthly label. For example, price 30.0
		// with "season" gives "￥30.0/" followed by the season string.
		if ("free".equals(paymode) || product.getPrice() <= 0) {
			price.setText(R.string.free);
			buy.setText(R.string.free);
			return;
		} else if ("year".equals(paymode)) {
			modeRes = R.string.year;
		} else if ("halfyear".equals(paymode)) {
			modeRes = R.string.halfyear;
		} else if ("season".equals(paymode)) {
			modeRes = R.string.season;
		} else if ("forever".equals(paymode)) {
			modeRes = R.string.forever;
		} else {
			modeRes = R.string.month;
		}
		price.setText("￥" + product.getPrice() + "/" + activity.getString(modeRes));
		buy.setText(R.string.buy);
	}

	/**
	 * 生成5位随机数（订单流水号后缀）
	 */
	public static String get5RandomNo() {
		// nextInt(90000) returns 0 to 89999, so the result runs from 10000 to 99999 and always has
		// five digits.
		return String.valueOf(10000 + new Random().nextInt(90000));
	}

	/**
	 * 判断应用是否已安装
	 */
	public static boolean isInstalledApp(Context context, String packageName) {
		try {
			// getPackageInfo throws NameNotFoundException for a package that is not installed, and
			// that exception is the false case.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void savePreference(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// commit writes synchronously on the calling thread; its boolean result is not used.
		sp.edit().putString(key, value).commit();
	}

	/**
	 * 读取保存的字符串，没有时返回空串
	 */
	public static String getPreferences(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}

	/**
	 * 修改文件权限，如 chmodPath("644", path)
	 */
	public static void chmodPath(String mode, String path) {
		try {
			// Runs chmod as a separate process and blocks until it exits; exceptions are printed,
			// and the exit code is not read.
			Process p = Runtime.getRuntime().exec(new String[] { "chmod", mode, path });
			p.waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
