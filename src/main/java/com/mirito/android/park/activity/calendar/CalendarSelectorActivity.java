/*
 * Hosts the date picker as swipeable month pages and returns the picked day to the caller. The day
 * budget and any earlier choice come in the launching intent, and one CalendarFragment per month
 * offset is built up front. Every page has its own listener, and each one stores the picked date
 * under "orderInfo", sets RESULT_OK and closes. The title above the pager follows the selected
 * page.
 */
package com.mirito.android.park.activity.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.mirito.android.park.R;
import com.mirito.android.park.adapter.FragmentAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarSelectorActivity extends FragmentActivity {
	public static final String DAYS_OF_SELECT = "days_of_select";
	public static final String ORDER_DAY = "order_day";
	private ViewPager viewpager;
	private FragmentAdapter fragmentAdapter;
	private String orderDay;
	private int daysOfSelect;// 总可选天数
	private Calendar calendar;
	private TextView yearAndMonth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar);
		// Thirty selectable days when the caller passes no budget.
		daysOfSelect = getIntent().getIntExtra(DAYS_OF_SELECT, 30);
		orderDay=getIntent().getStringExtra(ORDER_DAY);
		yearAndMonth = (TextView) findViewById(R.id.tv_year_month);
		calendar = Calendar.getInstance();
		// The title starts at the current month; Calendar months are 0-based, hence the +1.
		yearAndMonth.setText(calendar.get(Calendar.YEAR)+getString(R.string.year)+(calendar.get(Calendar.MONTH)+1)+getString(R.string.month));
		initView();
	}

    private void initView() {
        viewpager = (ViewPager) findViewById(R.id.viewpager);
	    // Page i shows the month i after now. The page count is what CalendarUtils.throughMonth
	    // returns for today and the budget, plus one.
	    int days = CalendarUtils.throughMonth(Calendar.getInstance(), daysOfSelect) + 1;
	    List<Fragment> fragments = new ArrayList<Fragment>();
        for (int i = 0; i < days; i++) {
            // Each page gets the full budget and its own offset; the fragment subtracts the
            // earlier months itself.
            CalendarFragment fragment = new CalendarFragment(daysOfSelect,orderDay, i);
            fragment.setOnCalendarOrderListener((new CalendarFragment.OnCalendarOrderListener() {
                @Override
                public void onOrder(String orderInfo) {
                	// A pick on any page ends the picker at once, and the caller reads the date
                	// from the result extras under "orderInfo".
                	orderDay = orderInfo;
                	Intent data = new Intent();
    				data.putExtra("orderInfo", orderDay);
    				setResult(RESULT_OK, data);
    				finish();
                }
            }));
            fragments.add(fragment);
        }
        fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(),fragments);
        viewpager.setAdapter(fragmentAdapter);
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				// The page index is added to the starting month taken in onCreate, rolling over into the next year.
				Calendar shown = (Calendar) calendar.clone();
				shown.add(Calendar.MONTH, position);
				yearAndMonth.setText(shown.get(Calendar.YEAR)+getString(R.string.year)+(shown.get(Calendar.MONTH)+1)+getString(R.string.month));
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
    }

}
