/*
 * String helpers for display and input checks. They are all static and keep no state.
 */
package com.mirito.android.park.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

public class StringUtil {

	/** 不足两位时补0 */
	public static String appendZero(int num) {
		return num < 10 ? "0" + num : String.valueOf(num);
	}

	public static boolean verifyStringNotNull(String str) {
		// A string made only of whitespace counts as empty, just as null does.
		return str != null && str.trim().length() > 0;
	}

	/** yyyy年MM月dd日HH:mm 转为 yyyy-MM-dd HH:mm:ss */
	public static String changeDate(String date) {
		// After the replacements, "yyyy-MM-dd HH:mm" is exactly 16 characters, so seconds ":00"
		// are added to it. Any other length is returned without seconds. A null date throws
		// NullPointerException.
		String result = date.replace("年", "-").replace("月", "-").replace("日", " ").trim();
		return result.length() == 16 ? result + ":00" : result;
	}

	public static boolean isMobile(String mobile) {
		// True only for exactly 11 digits that start with 1. Spaces or a leading + fail the check.
		return mobile != null && mobile.matches("1\\d{10}");
	}

	/** 以逗号连接，空列表为"" */
	public static String listToString(ArrayList<String> list) {
		StringBuilder sb = new StringBuilder();
		for (String s : list) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(s);
		}
		return sb.toString();
	}

	/** 金额四舍五入保留两位小数；不是数字时原样返回 */
	public static String roundOff(String num) {
		try {
			// "3.145" becomes "3.15" and " 2 " becomes "2.00". For "abc", the BigDecimal parse
			// fails and "abc" is returned. For null, the trim throws and null is returned.
			return new BigDecimal(num.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
		} catch (Exception e) {
			return num;
		}
	}
}
