// Stand-in for the chat SDK's DateUtils: a short Chinese description of when something happened.
package com.easemob.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	/**
	 * "刚刚" within a minute, "N分钟前" within an hour, "HH:mm" earlier today, "昨天 HH:mm" yesterday,
	 * otherwise "yyyy-MM-dd".
	 */
	public static String getTimestampString(Date date) {
		long now = System.currentTimeMillis();
		long diff = now - date.getTime();
		if (diff >= 0 && diff < 60 * 1000L) {
			return "刚刚";
		}
		if (diff >= 0 && diff < 60 * 60 * 1000L) {
			return (diff / (60 * 1000L)) + "分钟前";
		}
		Calendar today = Calendar.getInstance();
		today.setTimeInMillis(now);
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		Calendar tomorrow = (Calendar) today.clone();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		Calendar yesterday = (Calendar) today.clone();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		long t = date.getTime();
		String hm = new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
		if (t >= today.getTimeInMillis() && t < tomorrow.getTimeInMillis()) {
			return hm;
		}
		if (t >= yesterday.getTimeInMillis() && t < today.getTimeInMillis()) {
			return "昨天 " + hm;
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}
}
