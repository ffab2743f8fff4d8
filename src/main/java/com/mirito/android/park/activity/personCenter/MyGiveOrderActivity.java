/*
 * Shows a four-tab pager of the user's provided-service orders, each tab backed by a
 * MyOrderFragment. initView looks up the tab labels and calls initPager. initPager sizes the
 * sliding underline to one tab width and creates the fragments, each with a status argument and a
 * LoadedListened callback that writes the loaded count into the matching tab label. Tab clicks
 * move the pager, and page events recolor the tabs and slide the underline.
 */
package com.mirito.android.park.activity.personCenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirito.android.park.R;
import com.mirito.android.park.adapter.FragmentAdapter;
import com.mirito.android.park.fragment.MyOrderFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 我抢单的界面
 * 
 * 
 */
public class MyGiveOrderActivity extends FragmentActivity implements View.OnClickListener {
	private List<Fragment> mFragmentList = new ArrayList<Fragment>();
	private FragmentAdapter mFragmentAdapter;
	private int currentIndex;
	private ViewPager mPageVp;
	private ImageView mTabLineIv;
	private int screenWidth;
	private ImageView ib_back;
	TextView title_txt;
	/**
	 * Passed as the first argument to every fragment in initPager.
	 */
	private String kbn = "3";
	/**
	 * Indexes 0 to 3 of top_tabs line up with top_tab_ids and with the pager pages.
	 */
	private TextView[] top_tabs = new TextView[4];
	private int[] top_tab_ids = { R.id.top_tab2_txt, R.id.top_tab3_txt,
			R.id.top_tab4_txt, R.id.top_tab5_txt };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order_give);
		initView();
	}

	private void initView() {	
		title_txt=(TextView) findViewById(R.id.title_txt);
		ib_back = (ImageView) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);
		for (int i = 0; i < top_tab_ids.length; i++) {
			top_tabs[i] = (TextView) findViewById(top_tab_ids[i]);
			top_tabs[i].setOnClickListener(this);
		}
		mTabLineIv = (ImageView) findViewById(R.id.id_tab_line_iv);
		mPageVp = (ViewPager) findViewById(R.id.id_page_vp);
		title_txt.setText("我提供的服务");
		initPager();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_tab2_txt:
			mPageVp.setCurrentItem(0);
			break;
		case R.id.top_tab3_txt:
			mPageVp.setCurrentItem(1);
			break;
		case R.id.top_tab4_txt:
			mPageVp.setCurrentItem(2);
			break;
		case R.id.top_tab5_txt:
			mPageVp.setCurrentItem(3);
			break;
		case R.id.ib_back:
			finish();
			break;
		}

	}

	/**
	 * 初始化Pager
	 */
	private void initPager() {

		initTabLineWidth();

		// 开始
		MyOrderFragment page2 = new MyOrderFragment();
		MyOrderFragment page3 = new MyOrderFragment();
		MyOrderFragment page4 = new MyOrderFragment();
		MyOrderFragment page5 = new MyOrderFragment();
		// Variable names don't follow tab order: page4 gets "3" and fills tab 1, and page3 gets
		// "5" and fills tab 2. Each callback must write the tab whose index equals its fragment's
		// place in mFragmentList; for example, total "7" from page4 gives "待评价(7)".
		page2.setArguments(kbn, "2", "", new LoadedListened() {
			
			@Override
			public void setValue(String total) {
				top_tabs[0].setText("开始"+"("+total+")");
				
			}
		});
		page4.setArguments(kbn, "3", "", new LoadedListened() {
			
			@Override
			public void setValue(String total) {
				top_tabs[1].setText("待评价"+"("+total+")");
				
			}
		});
		page3.setArguments(kbn, "5", "", new LoadedListened() {
			
			@Override
			public void setValue(String total) {
				top_tabs[2].setText("完成"+"("+total+")");
				
			}
		});
		page5.setArguments(kbn, "4", "", new LoadedListened() {

			@Override
			public void setValue(String total) {
				top_tabs[3].setText("已中止"+"("+total+")");
				
			}
		});

		// This add order (page2, page4, page3, page5) fixes pager positions 0 to 3 and must stay
		// in step with the tab indexes used in the callbacks and in onClick.
		mFragmentList.add(page2);
		mFragmentList.add(page4);
		mFragmentList.add(page3);		
		mFragmentList.add(page5);

		mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragmentList);

		mPageVp.setAdapter(mFragmentAdapter);
		mPageVp.setCurrentItem(0);
		// With four pages a limit of 3 keeps every page alive, so all four fragments load and
		// report their counts without being visited.
		mPageVp.setOffscreenPageLimit(3);
		mPageVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				resetTextView();
				// currentIndex is the base that onPageScrolled measures the underline offset from.
				currentIndex = position;
				top_tabs[position].setTextColor(getResources().getColor(R.color.titlelBgFont));
			}

			@Override
			public void onPageScrolled(int position, float offset,
					int offsetPixels) {
				LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) mTabLineIv
						.getLayoutParams();
				// Both branches place the underline at currentIndex tab widths plus or minus the
				// drag fraction. With screenWidth 1080 each tab is 270: dragging forward from page
				// 1 at offset 0.5 gives 0.5*270 + 1*270 = 405, and dragging back from page 2
				// (position 1, offset 0.5) gives -0.5*270 + 2*270 = 405. The second term uses
				// integer division, so 1081 wide still steps by 270.
				if (currentIndex <= position) {
					ll.leftMargin = (int) (offset
							* (screenWidth * 1.0 / top_tab_ids.length) + currentIndex
							* (screenWidth / top_tab_ids.length));
				} else {
					ll.leftMargin = (int) (-(1 - offset)
							* (screenWidth * 1.0 / top_tab_ids.length) + currentIndex
							* (screenWidth / top_tab_ids.length));
				}
				mTabLineIv.setLayoutParams(ll);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private void initTabLineWidth() {
		DisplayMetrics dpMetrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
		screenWidth = dpMetrics.widthPixels;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLineIv
				.getLayoutParams();
		// Uses the same integer division as the scroll math, so the line width matches the step
		// between tabs.
		lp.width = screenWidth / top_tab_ids.length;
		mTabLineIv.setLayoutParams(lp);
	}

	/**
	 * 重置颜色
	 */
	private void resetTextView() {
		for (int i = 0; i < top_tab_ids.length; i++) {
			top_tabs[i].setTextColor(getResources().getColor(R.color.greyFont));
		}
	}
	
	/**
	 * Implemented by the tab callbacks in initPager; a fragment calls it with its total as text.
	 */
	public interface LoadedListened {
		public void setValue(String total);	
	}
}
