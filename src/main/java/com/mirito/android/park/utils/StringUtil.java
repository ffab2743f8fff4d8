package com.mirito.android.park.utils;

public class StringUtil {

	/** 不足两位时补0 */
	public static String appendZero(int num) {
		return num < 10 ? "0" + num : String.valueOf(num);
	}

	public static boolean verifyStringNotNull(String str) {
		return str != null && str.trim().length() > 0;
	}

	/** yyyy年MM月dd日HH:mm 转为 yyyy-MM-dd HH:mm:ss */
	public static String changeDate(String date) {
		String result = date.replace("年", "-").replace("月", "-").replace("日", " ").trim();
		return result.length() == 16 ? result + ":00" : result;
	}

	public static boolean isMobile(String mobile) {
		return mobile != null && mobile.matches("1\\d{10}");
	}
}
