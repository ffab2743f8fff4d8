/*
 * Grid adapter for one month of a calendar. The constructor derives the year, the month, the
 * leading blank count, the month length and the first selectable day from the given Calendar.
 * getView maps each cell position to a day number, disables blanks and days outside the selectable
 * window, and highlights the ordered day. setOrderDay can later change the highlighted day and the
 * window length.
 */
package com.mirito.android.park.activity.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirito.android.park.R;

import java.util.Calendar;

/**
 * 一个月的日期格子，第一列是星期日。本月从今天起 selectableDays 天可选，以后的月份从 1 号起 selectableDays 天可选，
 * 其余日子不可选(TextView 不可用)。预定的那天(yyyy-M-d)高亮。
 */
public class CalendarAdapter extends BaseAdapter {
	private Context context;
	private int year;
	private int month;// 0 起
	private int firstDayOffset;// 1 号前的空格数
	private int daysInMonth;
	private int firstSelectable;
	private int selectableDays;
	private String orderDay;

	public CalendarAdapter(Context context, Calendar c, int selectableDays, String orderDay) {
		this.context = context;
		Calendar first = (Calendar) c.clone();
		first.set(Calendar.DATE, 1);
		year = first.get(Calendar.YEAR);
		month = first.get(Calendar.MONTH);
		// DAY_OF_WEEK is 1 for Sunday, so a month starting on a Wednesday (4) gets 3 blank cells
		// before day 1.
		firstDayOffset = first.get(Calendar.DAY_OF_WEEK) - 1;
		daysInMonth = first.getActualMaximum(Calendar.DATE);
		Calendar today = Calendar.getInstance();
		boolean isCurrentMonth = today.get(Calendar.YEAR) == year && today.get(Calendar.MONTH) == month;
		// In the current month, days before today are never selectable; in other months the window
		// starts at day 1.
		firstSelectable = isCurrentMonth ? today.get(Calendar.DATE) : 1;
		setOrderDay(orderDay, selectableDays);
	}

	public void setOrderDay(String orderDay, int selectableDays) {
		this.orderDay = orderDay;
		this.selectableDays = selectableDays;
	}

	/**
	 * Rounds up to whole weeks: 3 blanks plus 31 days is 34, and (34 + 6) / 7 * 7 gives 35 cells.
	 */
	@Override
	public int getCount() {
		// 补满最后一周
		return (firstDayOffset + daysInMonth + 6) / 7 * 7;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.calendar_item, parent, false);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.tv_calendar_item);
		// With 3 blanks, position 3 is day 1; positions 0 to 2 give a day below 1 and stay blank.
		int day = position + 1 - firstDayOffset;
		// Clears any highlight left on a recycled cell before the new day is decided.
		tv.setBackgroundResource(0);
		if (day < 1 || day > daysInMonth) {
			tv.setText("");
			tv.setEnabled(false);
			return convertView;
		}
		tv.setText(String.valueOf(day));
		// The window is half-open: firstSelectable 10 with 5 days enables days 10 to 14; a window
		// past the month's end simply stops at the last day.
		boolean enabled = day >= firstSelectable && day < firstSelectable + selectableDays;
		tv.setEnabled(enabled);
		tv.setTextColor(context.getResources().getColor(enabled ? R.color.calendar_enable_color : R.color.calendar_disable_color));
		// Compared as year-M-d with no zero padding, so a padded month or day never matches.
		if ((year + "-" + (month + 1) + "-" + day).equals(orderDay)) {
			tv.setBackgroundResource(R.drawable.calendar_order_item_bg);
		}
		return convertView;
	}
}
