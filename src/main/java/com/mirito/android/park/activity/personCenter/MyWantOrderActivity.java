/*
 * Shows the user's published requests, split by status across five MyOrderFragment pages in a
 * ViewPager, one page per top tab. Each fragment gets kbn "2", a status code, the caller's "from"
 * extra and a listener that writes the count it reports into its tab's title. Tapping a tab
 * selects its page; swiping moves an underline image by one tab width per page, and selecting a
 * page recolours that tab's title. The underline width and tab count both come from top_tab_ids,
 * so the tabs, ids and pages must stay five and in the same order.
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

public class MyWantOrderActivity extends FragmentActivity implements View.OnClickListener{
	private ImageView ib_back;
	TextView title_txt;
	private ViewPager mPageVp;
    private List<Fragment> mFragmentList = new ArrayList<Fragment>();
    
    private ImageView mTabLineIv;
    private FragmentAdapter mFragmentAdapter;
    
    private int currentIndex;
    private int screenWidth;
    
    private String from;
    /**
     * Passed as the first argument to every fragment; all five pages get the same value.
     */
    private String kbn = "2";
    /**
     * Filled in initView from top_tab_ids by index; index i is both the tab title and pager page
     * i.
     */
    private TextView[] top_tabs = new TextView[5];
	private int[] top_tab_ids = new int[]{R.id.top_tab2_txt,R.id.top_tab3_txt,
			R.id.top_tab4_txt,R.id.top_tab5_txt,R.id.top_tab6_txt};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order_want);
		// Can be null when the starter sets no "from" extra; it is passed unchanged to each
		// fragment.
		from = getIntent().getStringExtra("from");
		initView();
		
	}
	
	private void initView()
	{
		title_txt = (TextView)findViewById(R.id.title_txt);
		ib_back = (ImageView)findViewById(R.id.ib_back);
		
		ib_back.setOnClickListener(this);
		for(int i=0;i<top_tab_ids.length;i++){
			top_tabs[i] = (TextView)findViewById(top_tab_ids[i]);
			top_tabs[i].setOnClickListener(this);
		}
		
		mTabLineIv = (ImageView)findViewById(R.id.id_tab_line_iv);
        mPageVp = (ViewPager)findViewById(R.id.id_page_vp);
        
        title_txt.setText("我发布的需求");
		
        // initPager needs mTabLineIv and the tab views already found, since it sizes the underline
        // and its listeners write into top_tabs.
        initPager();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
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
		case R.id.top_tab6_txt:
			mPageVp.setCurrentItem(4);
			break;
		case R.id.ib_back:
			finish();
			break;
		}
	}
	
	private void initPager()
    {
        // Sets screenWidth, which onPageScrolled uses, so it must run before the pager can scroll.
        initTabLineWidth();
        
        MyOrderFragment page2 = new MyOrderFragment();
        MyOrderFragment page3 = new MyOrderFragment();
        MyOrderFragment page4 = new MyOrderFragment();
        MyOrderFragment page5 = new MyOrderFragment();
        MyOrderFragment page6 = new MyOrderFragment();
        
        // Statuses by page position: 0 is "0", 1 is "2", 2 is "3", 3 is "5", 4 is "4". page5 is
        // added before page4, and each listener's top_tabs index matches the position its fragment
        // is added at.
        page2.setArguments(kbn,"0",from,new MyGiveOrderActivity.LoadedListened(){

			@Override
			public void setValue(String total) {
				top_tabs[0].setText("未接单("+total+")");
			}
        });
        page3.setArguments(kbn,"2",from,new MyGiveOrderActivity.LoadedListened(){

			@Override
			public void setValue(String total) {
				top_tabs[1].setText("开始("+total+")");
			}
        });
        page5.setArguments(kbn,"3",from,new MyGiveOrderActivity.LoadedListened(){

			@Override
			public void setValue(String total) {
				top_tabs[2].setText("评价("+total+")");
			}
        });
        page4.setArguments(kbn,"5",from,new MyGiveOrderActivity.LoadedListened(){

			@Override
			public void setValue(String total) {
				top_tabs[3].setText("完成("+total+")");
			}
        });
        page6.setArguments(kbn,"4",from,new MyGiveOrderActivity.LoadedListened(){

			@Override
			public void setValue(String total) {
				top_tabs[4].setText("中止("+total+")");
			}
        });

        mFragmentList.add(page2);
        mFragmentList.add(page3);
        mFragmentList.add(page5);
        mFragmentList.add(page4);
        mFragmentList.add(page6);
        
        mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragmentList);
        mPageVp.setAdapter(mFragmentAdapter);
        mPageVp.setCurrentItem(0);
        // With a limit of 4, the four other pages stay alive, so every fragment is created without
        // being visited.
        mPageVp.setOffscreenPageLimit(4);
        
        mPageVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				/**
		         * 利用currentIndex(当前所在页面)和position(下一个页面)以及offset来
		         * 设置mTabLineIv的左边距 滑动场景：
		         * 记3个页面,
		         * 从左到右分别为0,1,2
		         * 0->1; 1->2; 2->1; 1->0
		         */

		        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLineIv.getLayoutParams();
		        // Example with screenWidth 1080, each tab 216 px: swiping right from page 1,
		        // position 1 at offset 0.5 gives 0.5*216 + 1*216 = 324; swiping left from page 1,
		        // position 0 at offset 0.75 gives -0.25*216 + 216 = 162. The second term uses
		        // integer division, so a width not divisible by five truncates the base offset.
		        if(currentIndex <= position)
		        {
		            lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 /top_tab_ids.length ) + currentIndex * (screenWidth / top_tab_ids.length ));
		        }else
		        {
		            lp.leftMargin = (int) (- (1 - positionOffset) * (screenWidth * 1.0 / top_tab_ids.length ) + currentIndex * (screenWidth / top_tab_ids.length ));
		        }
		        mTabLineIv.setLayoutParams(lp);
			}

			@Override
			public void onPageSelected(int position) {
				resetTextView();
		        // currentIndex starts at 0, matching setCurrentItem(0), and becomes the base for
		        // later scroll offsets.
		        currentIndex = position;
		        top_tabs[position].setTextColor(MyWantOrderActivity.this.getResources().getColor(R.color.titlelBgFont));
				
			}
        });
    }
	private void initTabLineWidth()
    {
        DisplayMetrics dpMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
        screenWidth = dpMetrics.widthPixels;

        //动态设置TabLine的宽度
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLineIv.getLayoutParams();
        // Integer division gives each tab's width, e.g. 1080 / 5 = 216 px.
        lp.width = screenWidth / top_tab_ids.length;
        mTabLineIv.setLayoutParams(lp);
    }
    private void resetTextView()
    {
        for(int i = 0; i < top_tab_ids.length; i++)
        {
        	// Greys every title so that only the one onPageSelected colours next stands out.
        	top_tabs[i].setTextColor(this.getResources().getColor(R.color.greyFont));
        }
    }
}
