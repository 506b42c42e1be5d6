/*
 * Static string helpers for URL file names, truncation, size display and splitting.
 */
package com.lorvirel.edu.tvplayer.util;

import java.text.NumberFormat;

/**
 * 字符串工具类 提供字符串格式化等工具
 */
public class StringFormatUtil {

	public static String getIconName(String url)
	{
		String name = null;
		if (null != url)
		{
			int pos = url.lastIndexOf('/');
			if (pos >= 0)
			{
				name = url.substring(pos + 1);
			}
		}
		return name;
	}

	public static String strFormat(String str, int num)
	{
		if (null == str || "".equals(str))
		{
			str = "";
		}
		else if (str.length() > num)
		{
			// Keeps num characters and then appends "...", so ("abcdef", 3) gives "abc...". A
			// negative num throws.
			str = str.substring(0, num) + "...";
		}
		return str;
	}

	public static String strFormat(int fileSize)
	{
		String tempString = "";
		if (fileSize < 1)
		{
			tempString = "0";
		}
		else
		{
			// Divides by 1024 and keeps at most two decimals, formatted for the default locale. In
			// an English locale, 1536 gives "1.5".
			double tempFileSize = fileSize / 1024.0;
			NumberFormat formater = NumberFormat.getInstance();
			formater.setMaximumFractionDigits(2);
			tempString = formater.format(tempFileSize);
		}
		return tempString;
	}
	
	public static String[] strSplit(String startparam) {
		// The pipe is escaped because split takes a regex. A null input throws
		// NullPointerException.
		String[] parm = startparam.split("\\|");
		
		return parm;
	}
	
	public static String subStringUrl(String str) {
		
		return str.substring(str.lastIndexOf("/")+1,str.lastIndexOf("."));
	}

}
