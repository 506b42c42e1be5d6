// Stand-in for xUtils 2's RequestParams (not served): the form fields HttpUtils sends, kept in order.
package com.lidroid.xutils.http;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	private final List<String[]> bodyParams = new ArrayList<String[]>();

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new String[] { name, value });
	}

	/** name=value&... form-encoded in UTF-8 (a null value is sent empty). */
	public String encode() {
		StringBuilder sb = new StringBuilder();
		for (String[] p : bodyParams) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(p[0], StandardCharsets.UTF_8)).append('=');
			sb.append(p[1] == null ? "" : URLEncoder.encode(p[1], StandardCharsets.UTF_8));
		}
		return sb.toString();
	}
}
