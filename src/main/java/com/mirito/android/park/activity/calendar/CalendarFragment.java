/*
 * Shows one month of the date picker as a grid and reports a tapped day. The month offset and the
 * day budget travel in the arguments bundle, are read back in onCreateView, and set how many days
 * the adapter leaves open. A tap on an enabled cell turns its grid position into a date string,
 * moves the adapter's choice to it and passes it to the listener.
 */
package com.mirito.android.park.activity.calendar;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mirito.android.park.R;

import java.util.Calendar;

public class CalendarFragment extends Fragment {
	private NoScrollGridView calendarGrid;
	/**
	 * Months after the current one; 0 is this month.
	 */
	private int currentPage = 0;
	private CalendarAdapter cAdapter = null;// 对应的日历适配器
	private int daysOfSelect;// 剩余时间
	private String orderDay;// 预定日期
	private int passDay;// 本页可选天数，计算备用
	private OnCalendarOrderListener listener;

	/** Used when the framework builds the page again; it reads the values saved in its arguments. */
	public CalendarFragment() {
	}

	/**
	 * Values go into the arguments instead of fields, so a page rebuilt through the no-argument
	 * constructor still finds them in onCreateView.
	 */
	public CalendarFragment(int daysOfSelect, String orderDay, int page) {
		Bundle args = new Bundle();
		args.putInt("daysOfSelect", daysOfSelect);
		args.putString("orderDay", orderDay);
		args.putInt("page", page);
		setArguments(args);
	}

	public void setOnCalendarOrderListener(OnCalendarOrderListener listener) {
		this.listener = listener;
	}

	public interface OnCalendarOrderListener {
		void onOrder(String orderInfo);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		daysOfSelect = getArguments().getInt("daysOfSelect");
		orderDay = getArguments().getString("orderDay");
		currentPage = getArguments().getInt("page");
		View v = inflater.inflate(R.layout.fragment_calendar, container, false);
		initView(v);
		return v;
	}

	private void initView(View v) {
		calendarGrid = (NoScrollGridView) v.findViewById(R.id.gv_calendar_layout);
		final Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, currentPage);
		if (currentPage == 0) {// 当前月
			cAdapter = new CalendarAdapter(getActivity(), c, daysOfSelect, orderDay);
		} else {// 后面月
			// For later months the budget is reduced by the days left in this month and by what
			// CalendarUtils.getFlowMonthDays gives for the pages in between.
			int currentMonth = CalendarUtils.currentMonthRemainDays();
			int passMonth = CalendarUtils.getFlowMonthDays(currentPage - 1);
			passDay =daysOfSelect - currentMonth - passMonth;
			cAdapter = new CalendarAdapter(getActivity(), c, passDay, orderDay);
		}

		calendarGrid.setAdapter(cAdapter);

		calendarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Calendar cl = (Calendar) c.clone();
				cl.set(Calendar.DATE, 1);
				// Columns start on Sunday, whose DAY_OF_WEEK is 1. If the first falls on a
				// Wednesday (4), position 3 gives day 1, and positions 0 to 2 give 0 or less:
				// these are the leading blank cells skipped below.
				int day = position + 2 - cl.get(Calendar.DAY_OF_WEEK);
				TextView dayTv = (TextView) view.findViewById(R.id.tv_calendar_item);
				if (day > 0) {
					if (dayTv.isEnabled()) {
						// Calendar months are 0-based, hence the +1; neither month nor day is
						// zero-padded.
						String orderInfo = c.get(Calendar.YEAR) + "-"
								+ (c.get(Calendar.MONTH) + 1) + "-" + day;// 选中日期转换
						// The adapter gets the same day budget this page was built with.
						if (currentPage == 0) {
							cAdapter.setOrderDay(orderInfo, daysOfSelect);
						} else {
							cAdapter.setOrderDay(orderInfo, passDay);
						}
						cAdapter.notifyDataSetChanged();
						cl.clear();
						// With no listener set, a tap only moves the adapter's choice.
						if (listener != null) {
							listener.onOrder(orderInfo);
						}
					}
				}
			}
		});
	}

}
