/*
 * Converts between date strings, Date, Calendar and epoch milliseconds for display. Most methods
 * parse input with one of the shared static formats, usually dateSecondFormat, then shift or read
 * fields through a Calendar. They build text with 年, 月 and 日 labels, passing each number through
 * StringUtil.appendZero. Parse failures are caught and printed, and the method then returns,
 * depending on which one it is, an empty string, null, 0 or a date built from the current time.
 * The three formatter fields are single static instances that every caller reuses.
 */
package com.mirito.android.park.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.easemob.util.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateUtil {
	/**
	 * Date only, date with minutes, and date with seconds; several methods parse with one of these
	 * and print with another.
	 */
	public static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd");
	public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");
	public static SimpleDateFormat dateSecondFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/**
	 * Pattern strings equal to those of dateFormat and dateSecondFormat.
	 */
	public static String DATE_FORMAT = "yyyy-MM-dd";
	public static String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Reparses a timestamp that has seconds and prints it again without them.
	 */
	public static String formatDateTo(String date) {
		SimpleDateFormat oldFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");

		Date time = null;
		try {
			time = oldFormat.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dateTimeFormat.format(time);
	}

	/**
	 * 获取当前时间 "yyyy-MM-dd HH:mm"
	 * 
	 * @return
	 */
	public static String getCurrentDate() {
		return dateTimeFormat.format(new Date());
	}

	/**
	 * 根据当前时间获取偏移时间
	 * 
	 * @param count
	 * @return
	 */
	public static String getDateAfterDay(int count) {
		Calendar calendar = Calendar.getInstance();

		calendar.setTime(new Date());
		// Calendar.add rolls the month and year over as needed, so count 1 on a month's last day
		// gives the 1st of the next month, and negative counts go back.
		calendar.add(Calendar.DAY_OF_MONTH, count);
		int year = calendar.get(Calendar.YEAR);
		// Calendar months are zero-based, so one is added for display; the other methods do the
		// same.
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		return year + "年" + StringUtil.appendZero(month) + "月"
				+ StringUtil.appendZero(day) + "日";
	}

	/**
	 * 根据输入时间获取偏移时间
	 * 
	 * @param dateStr
	 * @param count
	 * @return
	 */
	public static String getDateAfterHour(String dateStr, int count) {
		Calendar calendar = Calendar.getInstance();
		Date myDate;
		String result = "";
		// Only input that StringUtil.verifyStringNotNull accepts is parsed; otherwise, or when
		// parsing fails, the empty string is returned.
		if (StringUtil.verifyStringNotNull(dateStr)) {
			try {
				myDate = dateSecondFormat.parse(dateStr);
				calendar.setTime(myDate);
				// Adding hours may cross into another day, and the date fields read afterwards
				// reflect that.
				calendar.add(Calendar.HOUR_OF_DAY, count);
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH) + 1;
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				int minute = calendar.get(Calendar.MINUTE);
				result = year + "年" + StringUtil.appendZero(month) + "月"
						+ StringUtil.appendZero(day) + "日"
						+ StringUtil.appendZero(hour) + ":"
						+ StringUtil.appendZero(minute);
			} catch (ParseException e) {

				e.printStackTrace();
			}

		}
		return result;
	}

	/**
	 * 获取当前时间 "yyyy-MM-dd HH:mm:ss"
	 * 
	 * @return
	 */
	public static String getCurrentDateAndTime() {
		return dateSecondFormat.format(new Date());
	}

	/**
	 * 比较两个格式相同的日期 如果开始时间小于等于结束时间 startTime <= endTime 返回true
	 * 
	 * @param begin_date
	 * @param end_date
	 * @return
	 */
	public static boolean compareDate(String begin_date, String end_date) {

		// Strips the separators and compares the remaining digits as numbers, so a "yyyy-MM-dd
		// HH:mm" value becomes a 12-digit long. Both inputs must use the same pattern so the digit
		// positions line up, and any leftover non-digit makes Long.parseLong throw
		// NumberFormatException.
		return Long.parseLong(formatDate(begin_date)) <= Long
				.parseLong(formatDate(end_date));
	}

	// 去掉时间中的 '-' ':' ' '
	private static String formatDate(String date) {
		return date.replace("-", "").replace(":", "").replace(" ", "");
	}

	/**
	 * 根据日期获取所在月最大日期
	 * 
	 * @param date
	 * @return
	 */
	public static String getMaxMonthDate(String date) {
		Calendar calendar = Calendar.getInstance();
		try {
			// If parsing fails, the calendar keeps the current time, so the end of the current
			// month is returned instead.
			calendar.setTime(dateFormat.parse(date));

			// getActualMaximum follows the month's real length, such as 28 or 29 for February and
			// 31 for a 31-day month.
			calendar.set(Calendar.DAY_OF_MONTH,
					calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		} catch (ParseException e) {

			e.printStackTrace();
		}
		return dateFormat.format(calendar.getTime());
	}

	/**
	 * 根据日期获取所在月最小日期
	 * 
	 * @param date
	 * @return
	 */
	public static String getMinMonthDate(String date) {
		Calendar calendar = Calendar.getInstance();
		try {
			// If parsing fails, the calendar keeps the current time, so the first day of the
			// current month is returned.
			calendar.setTime(dateFormat.parse(date));

			calendar.set(Calendar.DAY_OF_MONTH,
					calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
		} catch (ParseException e) {

			e.printStackTrace();
		}
		return dateFormat.format(calendar.getTime());
	}

	/**
	 * 获取当前日期所在月最小值
	 * 
	 * @return
	 */
	public static String getMinMonthDate() {
		Calendar calendar = Calendar.getInstance();
		try {
			// Formatting today's date and parsing it back drops the time of day before the day
			// field is set.
			calendar.setTime(dateFormat.parse(dateFormat.format(new Date())));

			calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
		} catch (ParseException e) {

			e.printStackTrace();
		}
		return dateFormat.format(calendar.getTime());
	}

	/**
	 * 获取当前日期所在月最大值
	 * 
	 * @return
	 */
	public static String getMaxMonthDate() {
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(dateFormat.parse(dateFormat.format(new Date())));

			calendar.set(Calendar.DAY_OF_MONTH,
					calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		} catch (ParseException e) {

			e.printStackTrace();
		}
		return dateFormat.format(calendar.getTime());
	}

	/**
	 * 计算两个时间差(小时)
	 * 
	 * @return
	 */
	public static long compareDateHours(String dateStart, String dateEnd) {

		SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date begin = null;
		Date end = null;
		try {
			begin = dfs.parse(dateStart);
			end = dfs.parse(dateEnd);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		long between = (end.getTime() - begin.getTime()) / 1000;// 除以1000是为了转换成秒

		long days = between / (24 * 3600);
		// Full days times 24 plus the leftover hours, which is the whole number of hours between
		// the two times; 90000 seconds gives 1 day and 1 leftover hour, so 25.
		long hours = between % (24 * 3600) / 3600 + between / (24 * 3600) * 24;// 时间差余算24小时
		long minutes = between % 3600 / 60;
		long seconds = between % 60;

		// A negative difference counts as 0 hours. A difference of whole days with no leftover
		// minutes or seconds loses one hour, so exactly 48 hours returns 47.
		if (hours <= 0) {
			hours = 0;
		} else if (hours % 24 == 0 && minutes <= 0 && seconds <= 0) {
			hours -= 1;
		}

		return hours;
	}

	/**
	 * 计算两个时间差(分钟)
	 * 
	 * @return
	 */
	public static long compareDateMinutes(String dateStart, String dateEnd) {

		SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date begin = null;
		Date end = null;

		try {
			begin = dfs.parse(dateStart);

			end = dfs.parse(dateEnd);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Whole minutes, truncated toward zero: times 150 seconds apart give 2, and an end before
		// the start gives a negative value.
		long minutes = (end.getTime() - begin.getTime()) / 1000 / 60;

		return minutes;

	}

	/**
	 * 将时间变成汉字
	 * 
	 * @param dateStr
	 * @param includeTime
	 * @param includeSecond
	 * @return
	 */
	public static String changeDateToText(String dateStr, boolean includeTime,
			boolean includeSecond) {
		String result = "";
		Calendar calendar = Calendar.getInstance();
		try {
			// Null or empty input returns the empty string, and so does a string that fails to
			// parse with the seconds pattern.
			if (dateStr != null && !dateStr.equals("")) {
				calendar.setTime(dateSecondFormat.parse(dateStr));
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH) + 1;
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				int minute = calendar.get(Calendar.MINUTE);
				int second = calendar.get(Calendar.SECOND);
				// includeSecond matters only when includeTime is true; without the time, only
				// year, month and day are written.
				if (includeTime) {
					if (includeSecond) {
						result = year + "年" + StringUtil.appendZero(month) + "月"
								+ StringUtil.appendZero(day) + "日"
								+ StringUtil.appendZero(hour) + ":"
								+ StringUtil.appendZero(minute) + ":"
								+ StringUtil.appendZero(second);
					} else {
						result = year + "年" + StringUtil.appendZero(month) + "月"
								+ StringUtil.appendZero(day) + "日"
								+ StringUtil.appendZero(hour) + ":"
								+ StringUtil.appendZero(minute);
					}
				} else {
					result = year + "年" + StringUtil.appendZero(month) + "月"
							+ StringUtil.appendZero(day) + "日";
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 将分钟数换成 HH:mm
	 * 
	 * @param minutes
	 * @return
	 */
	public static String changeMinuteToHour(int minutes) {
		String result = "";
		// Zero minutes gives the empty string rather than a time; otherwise 135 minutes becomes
		// hour 2 and minute 15.
		if (minutes != 0) {
			int hour = minutes / 60;
			int mins = minutes % 60;
			result = StringUtil.appendZero(hour) + ":"
					+ StringUtil.appendZero(mins);
		}
		return result;
	}

	/**
	 * 获取当前时间偏移后按10分钟对齐的时间
	 * 
	 * @param count
	 * @return
	 */
	public static String getDateAfterMinuteTen(int count) {
		Calendar calendar = Calendar.getInstance();

		calendar.setTime(new Date());
		int offset = calendar.get(Calendar.MINUTE);
		// Rounds the shifted minute down to a multiple of ten. With the current minute at 37 and
		// count 15, (37+15)%10 is 2, so the offset is 13 and the minute becomes 50. Seconds stay
		// as they were and are not printed.
		offset = count - ((offset + count) % 10);
		calendar.add(Calendar.MINUTE, offset);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		return year + "年" + StringUtil.appendZero(month) + "月"
				+ StringUtil.appendZero(day) + "日"
				+ StringUtil.appendZero(hour) + ":"
				+ StringUtil.appendZero(minute);
	}

	/**
	 * 获取输入时间的之后的偏移分钟
	 * 
	 * @param dateStr
	 * @param count
	 * @return
	 */
	public static String getMinuteAfterMinute(String dateStr, int count) {
		Calendar calendar = Calendar.getInstance();
		Date mDate = null;
		if (StringUtil.verifyStringNotNull(dateStr)) {
			// The input first passes through StringUtil.changeDate and is then parsed with the
			// seconds pattern.
			mDate = changeStringToDate(StringUtil.changeDate(dateStr));
		}
		// An empty or unparseable date leaves the calendar at the current time.
		if (mDate != null) {
			calendar.setTime(mDate);
		}
		calendar.add(Calendar.MINUTE, count);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);

		// Only hour and minute are returned, so a shift past midnight leaves no trace of the
		// change of day.
		return StringUtil.appendZero(hour) + ":"
				+ StringUtil.appendZero(minute);
	}

	/**
	 * 获取当前时间偏移后按10分钟对齐的时间
	 * 
	 * @param count
	 * @return
	 */
	public static Date getCalendarAfterMinuteTen(int count) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());

		int offset = calendar.get(Calendar.MINUTE);
		// Uses the same ten-minute rounding as getDateAfterMinuteTen, but returns the Date itself
		// with its seconds and milliseconds unchanged.
		offset = count - ((offset + count) % 10);
		calendar.add(Calendar.MINUTE, offset);
		return calendar.getTime();
	}

	/**
	 * 将String型变成Date型
	 * 
	 * @param dateStr
	 */
	public static Date changeStringToDate(String dateStr) {
		Date date = null;
		try {
			if (dateStr != null && !dateStr.equals("")) {
				// Null, empty or unparseable input yields null.
				date = dateSecondFormat.parse(dateStr);
			}
		} catch (ParseException e) {
			e.printStackTrace();

		}
		return date;
	}

	/**
	 * 将数字换成标准时间
	 * 
	 * @param dateStr
	 * @return
	 */
	public static String changeNumberToDate(String dateStr) {
		String result = "";
		if (StringUtil.verifyStringNotNull(dateStr)) {
			// Takes the first four characters as the year and the next two as the month, so the
			// input must be at least six characters long or substring throws.
			if (dateStr.substring(0, 4) != null
					&& dateStr.substring(4, 6) != null)
				result = dateStr.substring(0, 4) + "年"
						+ dateStr.substring(4, 6) + "月";
		}
		return result;
	}

	public static long convert2long(String date) {
		try {
			// Empty input and parse failures both give 0.
			if (!TextUtils.isEmpty(date)) {
				return dateSecondFormat.parse(date).getTime();
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static String convert2String(long l) {
		String s = "";
		// Zero or negative milliseconds give the empty string.
		if (l > 0) {
			Date date = new Date(l);
			s = dateTimeFormat.format(date);

		}
		return s;
	}

	public static String convertTimeToFormat(String time) {
		// Parses twice, once to test for null and once to hand the Date to
		// DateUtils.getTimestampString.
		return changeStringToDate(time) == null ? "" : DateUtils
				.getTimestampString(changeStringToDate(time));

	}

	public static String convertTimeToFormat(long timeStamp) {
		// timeStamp is in milliseconds and is cut down to seconds to compare with the current
		// time.
		long curTime = System.currentTimeMillis() / 1000;
		long time = curTime - timeStamp / 1000;
		// Buckets the age in seconds into just now, whole minutes, whole hours, one day and two
		// days; 5000 seconds ago gives 1 hour. Three days or more, and a future timestamp with a
		// negative age, fall back to the absolute yyyy-MM-dd HH:mm text.
		if (time < 60 && time >= 0) {
			return "刚刚";
		} else if (time >= 60 && time < 3600) {
			return (time / 60) + "分钟前";
		} else if (time >= 3600 && time < 86400)
			return (time / 3600) + "小时前";
		else if (time >= 86400 && time < 172800) {
			return "昨天";
		} else if (time >= 172800 && time < 259200) {
			return "前天";
		} else {
			String result = "";
			result = DateUtil.convert2String(timeStamp);
			return result;
		}

	}

}
