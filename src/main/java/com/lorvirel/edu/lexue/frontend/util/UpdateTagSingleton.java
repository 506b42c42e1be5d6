/*
 * Builds and caches the channel tag sent with requests: the version mark, an underscore and the
 * UMENG_CHANNEL meta-data value, all upper-cased. The tag is computed on first use and rebuilt
 * only while the cache is empty or blank.
 */
package com.lorvirel.edu.lexue.frontend.util;

import android.content.Context;
import android.text.TextUtils;

import com.lidroid.xutils.util.LogUtils;

public class UpdateTagSingleton {

	private static final String TAG = UpdateTagSingleton.class.getSimpleName() + " ::: ";
	
	private static String UPDATE_TAG;

	// 版本标识
	private static String EDU_VERSIONS = "OTT3_DIZI";


	/**
	 * 得到对应的渠道号
	 * @param context 渠道名从AndroidManifest.xml 中得到
	 * @return CODE
	 */
	public static String getUPDATE_TAG(Context context) {
		// A null, empty or whitespace-only cache triggers a rebuild. Otherwise the trimmed cached
		// value is returned.
		if (TextUtils.isEmpty(UPDATE_TAG) || TextUtils.isEmpty(UPDATE_TAG.trim())) {
			return setUPDATE_TAG(context);
		} else {
			UPDATE_TAG = UPDATE_TAG.trim();
			if (TextUtils.isEmpty(UPDATE_TAG)) {
				return setUPDATE_TAG(context);
			}
			LogUtils.i(TAG + "UPDATE_TAG==" + UPDATE_TAG);
			return UPDATE_TAG;
		}
	}
	/**
	 * 设置渠道号
	 * @param mContext
	 * @return CODE
	 */
	private static String setUPDATE_TAG(Context mContext) {
		Object object = GlobalMethod.getMetaDataValue(mContext, "UMENG_CHANNEL");
		// toString also accepts non-string meta-data; for example, the integer 101 gives
		// "OTT3_DIZI_101". Missing meta-data gives "OTT3_DIZI_STANDARD".
		String channel = object != null ? object.toString(): "STANDARD";
		
		StringBuilder builder = new StringBuilder();
		builder.append(getEDU_VERSIONS()).append("_").append(channel);
		UPDATE_TAG = builder.toString();
		// Upper-casing covers the whole tag, so a channel "abc" becomes "OTT3_DIZI_ABC".
		UPDATE_TAG = UPDATE_TAG.toUpperCase();
		LogUtils.i(TAG + "UPDATE_TAG==" + UPDATE_TAG);
		return UPDATE_TAG;
	}
	/**
	 * 统一维护版本号
	 * @return EDU_VERSION（版本号）
	 */
	public static String getEDU_VERSIONS() {
		return EDU_VERSIONS;
	}

}
