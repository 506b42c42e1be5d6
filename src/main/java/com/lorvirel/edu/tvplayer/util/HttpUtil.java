/*
 * Sends blocking HTTP requests with HttpURLConnection. doPost and doGet build the request, open
 * applies the shared timeouts, and readBody reads the whole response into memory as a string.
 */
package com.lorvirel.edu.tvplayer.util;

import android.content.Context;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * HTTP请求，返回响应正文。连接失败或服务器返回错误状态时抛出IOException。
 */
public class HttpUtil {

	/**
	 * Applied to both connect and read, so one request can wait about 15 s for each phase.
	 */
	private static final int TIMEOUT = 15 * 1000;

	/**
	 * post请求，参数以UTF-8表单编码放在请求体中
	 */
	public static String doPost(Context context, String url, List<NameValuePair> params) throws IOException {
		HttpURLConnection conn = open(url);
		conn.setRequestMethod("POST");
		// The method and output mode must be set before getOutputStream, which starts the request.
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		// For example, the pairs (a, 1) and (b, "x y") are sent as a=1&b=x+y.
		out.write(URLEncodedUtils.format(params, "UTF-8").getBytes("UTF-8"));
		out.close();
		return readBody(conn);
	}

	/**
	 * get请求，Bundle中的每个键值拼成查询串
	 */
	public static String doGet(Context context, String url, Bundle params) throws IOException {
		if (params != null && !params.isEmpty()) {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			for (String key : params.keySet()) {
				Object value = params.get(key);
				list.add(new BasicNameValuePair(key, value == null ? null : String.valueOf(value)));
			}
			// Appends with & when the URL already has a query, so p?x=1 with {y: 2} becomes
			// p?x=1&y=2; keys follow the Bundle's iteration order.
			url += (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(list, "UTF-8");
		}
		return readBody(open(url));
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private static String readBody(HttpURLConnection conn) throws IOException {
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				body.write(buffer, 0, len);
			}
			// The body is decoded as UTF-8, whatever charset the response declares.
			return body.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
