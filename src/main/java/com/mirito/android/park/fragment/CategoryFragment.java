/*
 * Hosts six CategoryFragmentChild pages in a ViewPager, one per category type, under a row of six
 * tab labels and a sliding underline image. setArguments has to be called before the view is
 * built, because initPager hands goin_type and from to every page. An empty from hides the back
 * button and makes search keep this screen open. Page swipes move the underline and recolour the
 * tabs, and tab taps select the matching page.
 */
package com.mirito.android.park.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirito.android.park.R;
import com.mirito.android.park.activity.category.SearchCategoryActivity;
import com.mirito.android.park.adapter.FragmentAdapter;

import java.util.ArrayList;
import java.util.List;

public class CategoryFragment extends BaseFragment implements View.OnClickListener {
	private FragmentAdapter mFragmentAdapter;
	private List<Fragment> mFragmentList = new ArrayList<Fragment>();
	/**
	 * Filled in initView from top_tab_ids by index, so tab i matches page i in mFragmentList and
	 * the index passed to setCurrentItem in onClick.
	 */
	private TextView[] top_tabs = new TextView[6];
	private int[] top_tab_ids = { R.id.top_tab1_txt, R.id.top_tab2_txt, 
			R.id.top_tab3_txt, R.id.top_tab4_txt,
			R.id.top_tab5_txt, R.id.top_tab6_txt };
	private int goin_type;
	private String from;
	private ViewPager mPageVp;
	private ImageView mTabLineIv;
	LinearLayout top_tab3_ll;
	TextView title_txt;
	/**
	 * Page last reported by onPageSelected; the underline offset in onPageScrolled is measured
	 * from it. It starts at 0, which matches setCurrentItem(0).
	 */
	private int currentIndex;
	/**
	 * Display width in pixels, set by initTabLineWidth before the page-change listener that reads
	 * it is attached.
	 */
	private int screenWidth;
	private TextView search_txt;
	private ImageView ib_back;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Stored in fields, not in a Bundle, so it must be called before onCreateView, whose initPager
	 * passes these values to the pages.
	 */
	public void setArguments(int goin_type) {
		this.goin_type = goin_type;
	}
	
	public void setArguments(int goin_type, String from) {
		this.goin_type = goin_type;
		this.from = from;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_category, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		// 返回按钮关闭当前页面
	    View.OnClickListener toggle = new View.OnClickListener(){  
	        @Override  
	        public void onClick(View v) {  
	            getActivity().finish();
	        }  
	    };  
	    view.findViewById(R.id.ib_back).setOnClickListener(toggle);
	    // Without a from value the back button is hidden.
	    if (TextUtils.isEmpty(from)) {
	    	view.findViewById(R.id.ib_back).setVisibility(View.GONE);
	    }
		title_txt = (TextView)view.findViewById(R.id.title_txt);
		ib_back = (ImageView) view.findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);
		search_txt = (TextView) view.findViewById(R.id.search_txt);
		search_txt.setOnClickListener(this);
		for (int i = 0; i < top_tab_ids.length; i++) {
			top_tabs[i] = (TextView) view.findViewById(top_tab_ids[i]);
			top_tabs[i].setOnClickListener(this);
		}
		mTabLineIv = (ImageView) view.findViewById(R.id.id_tab_line_iv);
		mPageVp = (ViewPager) view.findViewById(R.id.id_page_vp);
		top_tab3_ll = (LinearLayout) view.findViewById(R.id.top_tab3_ll);
		initPager();
	}

	private void initPager() {
		// Runs first so screenWidth and the underline width are set before any scroll callback.
		initTabLineWidth();

		CategoryFragmentChild page1 = new CategoryFragmentChild();
		CategoryFragmentChild page2 = new CategoryFragmentChild();
		CategoryFragmentChild page3 = new CategoryFragmentChild();
		CategoryFragmentChild page4 = new CategoryFragmentChild();
		CategoryFragmentChild page5 = new CategoryFragmentChild();
		CategoryFragmentChild page6 = new CategoryFragmentChild();

		page1.setArguments("sprt", goin_type, from);
		page2.setArguments("education", goin_type, from);
		page3.setArguments("home", goin_type, from);
		page4.setArguments("job", goin_type, from);
		page5.setArguments("house", goin_type, from);
		page6.setArguments("phd", goin_type, from);
		mFragmentList.add(page1);
		mFragmentList.add(page2);
		mFragmentList.add(page3);
		mFragmentList.add(page4);
		mFragmentList.add(page5);
		mFragmentList.add(page6);

		mFragmentAdapter = new FragmentAdapter(getChildFragmentManager(),
				mFragmentList);

		mPageVp.setAdapter(mFragmentAdapter);
		mPageVp.setCurrentItem(0);
		// Keeps up to two pages on each side of the current one alive in the pager.
		mPageVp.setOffscreenPageLimit(2);
		mPageVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float offset,
					int offsetPixels) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLineIv
						.getLayoutParams();
				int len = top_tab_ids.length;
				// Dragging forward adds offset times one tab width; with screenWidth 1080 and six
				// tabs a tab is 180 px, so currentIndex 1, position 1, offset 0.5 gives 90 + 180 =
				// 270.
				if (currentIndex <= position) {
					lp.leftMargin = (int) (offset
							* (screenWidth * 1.0 / len) + currentIndex
							* (screenWidth / len));
				} else {
					// Dragging back, position is below currentIndex, so the line moves left by (1
					// - offset) tab widths: currentIndex 2, position 1, offset 0.25 gives -135 +
					// 360 = 225.
					lp.leftMargin = (int) (-(1 - offset)
							* (screenWidth * 1.0 / len) + currentIndex
							* (screenWidth / len));
				}
				mTabLineIv.setLayoutParams(lp);
			}

			@Override
			public void onPageSelected(int position) {
				// Greys every tab first so only the newly selected tab keeps the titlelBgFont
				// colour.
				resetTextView();
				currentIndex = position;
				top_tabs[position]
						.setTextColor(getResources().getColor(R.color.titlelBgFont));
			}

		});
	}

	private void initTabLineWidth() {
		DisplayMetrics dpMetrics = new DisplayMetrics();
		getActivity().getWindow().getWindowManager().getDefaultDisplay()
				.getMetrics(dpMetrics);
		screenWidth = dpMetrics.widthPixels;

		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLineIv
				.getLayoutParams();
		// One tab's width by integer division, for example 1080 / 6 = 180; the scroll maths uses
		// the same per-tab width.
		lp.width = screenWidth / top_tab_ids.length;
		mTabLineIv.setLayoutParams(lp);
	}

	private void resetTextView() {
		for (int i = 0; i < top_tab_ids.length; i++) {
			top_tabs[i].setTextColor(getResources().getColor(R.color.greyFont));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_tab1_txt:
			mPageVp.setCurrentItem(0);
			break;
		case R.id.top_tab2_txt:
			mPageVp.setCurrentItem(1);
			break;
		case R.id.top_tab3_txt:
			mPageVp.setCurrentItem(2);
			break;
		case R.id.top_tab4_txt:
			mPageVp.setCurrentItem(3);
			break;
		case R.id.top_tab5_txt:
			mPageVp.setCurrentItem(4);
			break;
		case R.id.top_tab6_txt:
			mPageVp.setCurrentItem(5);
			break;
		case R.id.ib_back:
	    	getActivity().finish();
			break;
		case R.id.search_txt:
			Intent intent = new Intent(getActivity(),SearchCategoryActivity.class);
			// Search gets the same goin_type and from that the pages were given.
			intent.putExtra("goin_type", goin_type);
			intent.putExtra("from", from);
			startActivity(intent);
			// With a from value search replaces this screen; without one this screen stays below
			// the search screen.
			if (!TextUtils.isEmpty(from)) {
	             getActivity().finish();
			}
			break;
		}

	}
}
