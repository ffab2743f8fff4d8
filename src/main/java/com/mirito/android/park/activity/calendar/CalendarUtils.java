/*
 * Static date helpers for the calendar screens; each starts from the current date or from a copy
 * of the given Calendar, so inputs are not changed.
 */
package com.mirito.android.park.activity.calendar;

import java.util.Calendar;

/**
 * 日历的天数计算。可选的日子从今天(含)起连续若干天。
 */
public class CalendarUtils {

	/** 从 start 起(含当天)的 days 天跨过 start 所在月之后的几个月 */
	public static int throughMonth(Calendar start, int days) {
		Calendar last = (Calendar) start.clone();
		// The last day of the span is start plus days - 1, and days below 1 count as 1; 10 days
		// from the 25th of a 30-day month end on the 4th of the next month, giving 1.
		last.add(Calendar.DATE, Math.max(days, 1) - 1);
		// The year difference times 12 keeps the count right across December to January.
		return (last.get(Calendar.YEAR) - start.get(Calendar.YEAR)) * 12 + last.get(Calendar.MONTH)
				- start.get(Calendar.MONTH);
	}

	/** 本月还剩的天数(含今天) */
	public static int currentMonthRemainDays() {
		Calendar c = Calendar.getInstance();
		return c.getActualMaximum(Calendar.DATE) - c.get(Calendar.DATE) + 1;
	}

	/** 本月之后 months 个月的天数之和 */
	public static int getFlowMonthDays(int months) {
		Calendar c = Calendar.getInstance();
		// Moved to day 1 first, so adding a month never clamps a 31st into a shorter month.
		c.set(Calendar.DATE, 1);
		int days = 0;
		for (int i = 0; i < months; i++) {
			c.add(Calendar.MONTH, 1);
			days += c.getActualMaximum(Calendar.DATE);
		}
		return days;
	}
}
