package com.lorvirel.edu.tvplayer.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Static helpers that run one HTTP request on an AsyncTask and hand the response text back on the
 * UI thread.
 */
public class AsyncTaskUtil {

	/**
	 * 回调接口 传递数据用
	 */
	public interface Callback {
		/**
		 * Called on the UI thread; result is null when the request threw an exception.
		 */
		public void postResult(String result);
	}

	/**
	 * get请求
	 * 
	 * @param mContext
	 *            上下文
	 * @param url
	 *            url地址
	 * @param params
	 *            集合
	 * @param callback
	 *            回调接口
	 */
	public static void doGet(Context mContext, String url, Bundle params,
			Callback callback) {
		connect(mContext, false, url, params, callback);
	}

	/**
	 * post请求
	 * 
	 * @param mContext
	 *            上下文
	 * @param url
	 *            url地址
	 * @param params
	 *            集合
	 * @param callback
	 *            回调接口
	 */
	public static void doPost(Context mContext, String url, Bundle params,
			Callback callback) {
		connect(mContext, true, url, params, callback);
	}

	/**
	 * 连接异步执行类
	 * 
	 * @param mContext
	 *            上下文
	 * @param isPost
	 *            true:post false:get
	 * @param url
	 *            url地址
	 * @param params
	 *            集合
	 * @param callback
	 *            回调接口
	 */
	private static void connect(final Context mContext, final boolean isPost,
			final String url, Bundle params, final Callback callback) {
		// A new task per call, so each request runs independently; the Bundle is passed through
		// execute() rather than captured.
		new AsyncTask<Bundle, Integer, String>() {
			@Override
			protected String doInBackground(Bundle... params) {
				String result = null;
				try {
					// Any exception is swallowed here, so the callback sees null instead of an
					// error.
					result = getResult(mContext, isPost, url,
							null == params ? null : params[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				// A null callback is allowed; the request still runs and its result is dropped.
				if (null != callback) {
					callback.postResult(result);
				}
			};
		}.execute(params);
	}

	/**
	 * 获取连接结果
	 * 
	 * @param mContext
	 *            上下文
	 * @param method
	 *            请求方式 true:post false:get
	 * @param url
	 *            url地址
	 * @param param
	 *            请求的集合
	 * @return String
	 * @throws Exception
	 */
	private static String getResult(Context mContext, boolean method,
			String url, Bundle param) throws Exception {
		String result = null;
		// POST flattens the Bundle into name/value pairs; GET hands the Bundle straight to
		// HttpUtil.
		if (method) {
			// 封装请求参数
			ArrayList<NameValuePair> value = new ArrayList<NameValuePair>();
			if (param != null && !param.isEmpty()) {
				for (String key : param.keySet()) {
					// getString returns null for non-string values, so only string entries carry a
					// value.
					value.add(new BasicNameValuePair(key, param.getString(key)));
				}
			}
			result = HttpUtil.doPost(mContext, url, value);
		} else {
			result = HttpUtil.doGet(mContext, url, param);
		}
		return result;
	}

}
