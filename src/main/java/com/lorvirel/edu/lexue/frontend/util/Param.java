/*
 * Holds the string constants for talking to the backend: Url holds endpoint addresses, Key holds
 * request parameter and extra names, and Value holds fixed parameter values. Every Url entry
 * except the two video hosts is built by appending a path to ROOT, which ConstantUtil.IS_TEST
 * switches between a test server and the live host when the class is first initialised.
 */
package com.lorvirel.edu.lexue.frontend.util;

public class Param {
	/**
	 * Url fields are static but not final, yet each derived address is concatenated once during
	 * class initialisation, so assigning ROOT later changes none of the other URLs.
	 */
	public static class Url {
		/**
		 * IS_TEST is read once at class initialisation; with IS_TEST true, for example,
		 * GET_ORDER_NUMBER becomes the test root followed by /standard_saveOrder.ws.
		 */
		public static String ROOT = ConstantUtil.IS_TEST ? "http://203.0.113.10:8380/interface3" : "http://api.service.example";
		/**
		 * The two video hosts do not depend on ROOT and end with a slash, so a path can be
		 * appended directly.
		 */
		public static String VIDEO_PLAY_HOST_TPS = "http://203.0.113.20:9906/";// tps
		public static String VIDEO_PLAY_HOST__CDN = "http://media.cdn.example/ts/";// cdn
		public static String APK_DOWNLOAD_ROOT = ROOT + "/download.ws?fileName=";
		public static String CHECK_APK_UPDATE = ROOT + "/apkInfo_listInfo.ws";
		public static String GET_CLASS_INFO = ROOT + "/standard_queryClassInfoByParentId.ws";
		public static String GET_PACKAGE_INFO = ROOT + "/standard_queryPackageInfoByClassId.ws";
		public static String GET_DETAILS_INFO = ROOT + "/standard_queryDetailInfoByPackageIdAndType.ws";
		public static String QUERY_PACKAGES_BY_KEYWORD = ROOT + "/standard_queryInfoByKeyword.ws";
		public static String GET_PAID_PACKAGES = ROOT + "/standard_queryOrder.ws";
		public static String GET_ORDER_NUMBER = ROOT + "/standard_saveOrder.ws";
		public static String QUERY_ORDER_ISBUY_BY_PID = ROOT + "/standard_checkOrder.ws";
		public static String GET_COLLECTED_PACKAGES = ROOT + "/standard_queryCollectionList.ws";
		public static String ADD_COLLECTION = ROOT + "/standard_addCollection.ws";
		public static String CANCEL_COLLECTION = ROOT + "/standard_cancelCollection.ws";
		public static String QUERY_COLLECTION = ROOT + "/standard_queryCollection.ws";
		public static String ADD_HISTORY = ROOT + "/standard_addHistory.ws";
		public static String GET_HISTORY = ROOT + "/standard_queryHistory.ws";
		public static String HITS = ROOT + "/standard_hits.ws";
		public static String LOGIN_BY_MAC = ROOT + "/user_logInByMac.ws";
		public static String ONLINE_PAY_NOTICE_URL = ROOT + "/wxp_HuanPay.ws";
		public static String GET_APP_DETAILS = ROOT + "/syncbusiness_getApp.ws";
		/**
		 * These two end with a question mark, so callers append query parameters directly without
		 * adding one.
		 */
		public static String GET_ERWEIMACODE = ROOT + "/wxp_initHuanQRcode.ws?";
		public static String QUERY_PAYSTATUS = ROOT + "/wxp_queryHuanQRorder.ws?";
		public static String GET_LAUNCHER_DATA = ROOT + "/syncbusiness_getSyvoVioData.ws";
		public static String GET_GIVEPACKAGE = ROOT + "/standard_getGivePackage.ws";
		public static String ALI_PAY_NOTICE = ROOT +"/wxp_AliPay.ws";
	}

	/**
	 * Fixed values sent with requests; buyType and buyType_class are the two buyType values
	 * HuanPay chooses between, and clientCode_standard and clientCode_ott3 are the clientCode
	 * values used for ordering and for starting the player.
	 */
	public static class Value {
		public static final String pid_home_welcom = "4202";
		public static final String pid_skin = "3384";
		public static final String buyType = "product";
		public static final String buyType_class = "class";
		public static final String parentId_rootId = "1";
		public static final String mediaProperty_zone = "zone";
		public static final String devicetype_tv = "tv";
		public static final String mediaProperty_app = "app";
		public static final String clientCode_standard = "standard";
		public static final String clientCode_ott3 = "DIZI";
		public static final String RENEW_VALUE = "true";
		public static final String mediaProperty_topic = "topic";
		public static final String mediaProperty_moive = "movie";
	}

	
	/**
	 * Parameter and extra names; most equal their field name, but url maps to URL in capitals, so
	 * match on the value rather than the field name.
	 */
	public static class Key {
		public static final String keyword = "keyword";
		public static final String huanId = "huanId";
		public static final String packageName = "packageName";
		public static final String entityName = "entityName";
		public static final String price = "price";
		public static final String paymode = "paymode";
		public static final String buyType = "buyType";
		public static final String pageNo = "pageNo";
		public static final String pageSize = "pageSize";
		public static final String channel = "channel";
		public static final String version = "version";
		public static final String classId = "classId";
		public static final String classKeyId = "classKeyId";
		public static final String className = "className";
		public static final String url = "URL";
		public static final String renew = "renew";
		public static final String clientCode = "clientCode";
		public static final String mac = "mac";
		public static final String device = "device";
		public static final String deviceType = "deviceType";
		public static final String type = "type";
		public static final String entityId = "entityId";
		public static final String mediaProperty = "mediaProperty";
		public static final String appid = "appid";
		public static final String orderType = "orderType";
		public static final String orderNum = "orderNum";
		public static final String pid = "pid";
		public static final String parentId = "parentId";

		
	}
}
