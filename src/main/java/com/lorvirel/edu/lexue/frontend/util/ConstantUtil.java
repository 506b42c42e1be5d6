package com.lorvirel.edu.lexue.frontend.util;

/**
 * 全局常量
 */
public class ConstantUtil {

	/** 测试环境开关，true 时 Param 使用测试服务器地址 */
	public static final boolean IS_TEST = false;

	/** 登录后得到的用户唯一标识，未登录时为空串 */
	public static String HUAN_ID = "";

	/**
	 * 合作方logo的level（collaborat_logo 背景的 level-list），由渠道号决定，
	 * 见 GlobalMethod.initUpdateTagAndCollboratLogoIndext
	 */
	public static int COLLBORAT_LOGO_INDEXT = 0;

	/** 详情页三级标题背景的level */
	public static final int THREE_LEVEL_TITLE_DETAILS = 1;
}
