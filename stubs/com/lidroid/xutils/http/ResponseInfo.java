// Stand-in for xUtils 2's ResponseInfo (not served): what RequestCallBack.onSuccess gets (body text or downloaded file).
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
