/*
 * Shows one user's comments in three tabs, each backed by a CommentFragment in a ViewPager, with
 * an underline image that follows swipes. The user comes from the "user" extra when the intent has
 * extras; otherwise GetDetailUserTask fetches the current user by id. Either way, setValue then
 * writes the counts into the tab labels and builds the pager. onPageSelected keeps currentIndex,
 * which onPageScrolled uses to place the underline.
 */
package com.mirito.android.park.activity.personCenter;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvenor.baselib.view.ProgressHUD;
import com.mirito.android.park.BaseApplication;
import com.mirito.android.park.R;
import com.mirito.android.park.adapter.FragmentAdapter;
import com.mirito.android.park.entity.ResultDataVO;
import com.mirito.android.park.entity.UserVO;
import com.mirito.android.park.fragment.CommentFragment;
import com.mirito.android.park.service.GetUserDetailService;
import com.mirito.android.park.utils.BaseUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * <B>类描述</B> :评论详情 <BR/>
 */
public class CommentDetailActivity extends FragmentActivity implements
		View.OnClickListener {
	TextView title_txt;
	private ImageView ib_back;// 返回按钮
	private ImageView mTabLineIv;// 下划线
	private ViewPager mPageVp;// 内容区
	private TextView[] top_tabs = new TextView[3];
	/**
	 * Parallel to top_tabs: index i is tab i, pager page i and the i-th third of the screen width
	 * that the underline covers.
	 */
	private int[] top_tab_ids = new int[] { R.id.top_tab1_txt,
			R.id.top_tab2_txt, R.id.top_tab3_txt };
	private List<Fragment> mFragmentList = new ArrayList<Fragment>();
	private FragmentAdapter mFragmentAdapter;

	private UserVO userVO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_detail);
		initView();
		// 未传入用户时从服务端取得当前用户信息
		if (getIntent().getExtras() == null) {
			// This path needs BaseApplication's currentUser to be set, since its id is the request
			// parameter.
			new GetDetailUserTask().execute(BaseApplication.getInstance().currentUser.getId());
		} else {
			userVO = (UserVO) getIntent().getExtras().get("user");
			setValue();
		}

	}

	private void initView() {
		title_txt = (TextView) findViewById(R.id.title_txt);
		ib_back = (ImageView) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);
		for (int i = 0; i < top_tab_ids.length; i++) {
			top_tabs[i] = (TextView) findViewById(top_tab_ids[i]);
			top_tabs[i].setOnClickListener(this);
		}
		mTabLineIv = (ImageView) findViewById(R.id.id_tab_line_iv);
		mPageVp = (ViewPager) findViewById(R.id.id_page_vp);
		title_txt.setText("评论详情");
	}

	private void setValue() {

		// A count that is empty or null leaves the layout's own label unchanged.
		if (!TextUtils.isEmpty(userVO.getGood())) {
			top_tabs[0].setText("好评(" + userVO.getGood() + ")");
		}
		if (!TextUtils.isEmpty(userVO.getNormal())) {
			top_tabs[1].setText("一般(" + userVO.getNormal() + ")");
		}
		if (!TextUtils.isEmpty(userVO.getBad())) {
			top_tabs[2].setText("差评(" + userVO.getBad() + ")");
		}

		initPager();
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
		case R.id.ib_back:
			CommentDetailActivity.this.finish();
			break;
		default:
			break;
		}

	}

	private void initPager() {
		// 标签初始宽度(屏幕宽度/标签数)
		initTabLineWidth();

		// Each fragment gets the user id and a code string equal to its page index, in the same
		// order as the tabs.
		Fragment page1 = new CommentFragment();
		Fragment page2 = new CommentFragment();
		Fragment page3 = new CommentFragment();
		((CommentFragment) page1).setArguments(userVO.getId(), "0");
		((CommentFragment) page2).setArguments(userVO.getId(), "1");
		((CommentFragment) page3).setArguments(userVO.getId(), "2");
		mFragmentList.add(page1);
		mFragmentList.add(page2);
		mFragmentList.add(page3);
		mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(),
				mFragmentList);
		mPageVp.setAdapter(mFragmentAdapter);
		mPageVp.setCurrentItem(0);
		// With three pages, a limit of 2 keeps every fragment alive whichever page is shown.
		mPageVp.setOffscreenPageLimit(2);
		// 监听页面跳转
		mPageVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			/**
			 * 下划线的位置移动问题（滚动条滚动的核心代码）
			 */
			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLineIv
						.getLayoutParams();
				// The left margin is the tab width times the scrolled position. With screenWidth
				// 1080 each tab is 360, so from index 0 at offset 0.5 the margin is 180. Moving
				// back from index 1 reports position 0, and at offset 0.75 the margin is -(0.25 *
				// 360) + 360 = 270.
				if (currentIndex <= position) {
					// 第一次会用到(右滑动)
					lp.leftMargin = (int) ((offset * (screenWidth * 1.0 / top_tab_ids.length))
							+ currentIndex * (screenWidth / top_tab_ids.length));
				} else {
					lp.leftMargin = (int) (-((1 - offset) * (screenWidth * 1.0 / top_tab_ids.length))
							+ currentIndex * (screenWidth / top_tab_ids.length));
				}
				mTabLineIv.setLayoutParams(lp);
			}

			// 当前页面
			@Override
			public void onPageSelected(int position) {

				// All tabs are greyed first so only the newly selected one keeps the highlight
				// colour. currentIndex must change here so that onPageScrolled measures from the
				// new tab.
				resetTextView();// 先执行-文字颜色
				currentIndex = position;
				top_tabs[position].setTextColor(getResources().getColor(
						R.color.titlelBgFont));
			}
		});

	}

	// 当前下标
	private int currentIndex;
	// 屏幕宽度
	private int screenWidth;

	/**
	 * 下划线宽度
	 */
	private void initTabLineWidth() {
		DisplayMetrics dpMetrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay()
				.getMetrics(dpMetrics);
		screenWidth = dpMetrics.widthPixels;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLineIv
				.getLayoutParams();
		// The underline takes one tab's share of the width, for example 1080 / 3 = 360 pixels.
		lp.width = screenWidth / top_tab_ids.length;
		mTabLineIv.setLayoutParams(lp);
	}

	private void resetTextView() {
		for (int i = 0; i < top_tab_ids.length; i++) {
			top_tabs[i].setTextColor(getResources().getColor(R.color.greyFont));
		}
	}

	public class GetDetailUserTask extends
			AsyncTask<String, Integer, ResultDataVO> implements
			DialogInterface.OnCancelListener {

		private ProgressHUD mProgressHUD;

		@Override
		protected ResultDataVO doInBackground(String... params) {
			return new GetUserDetailService().getResult(params);
		}

		@Override
		protected void onPreExecute() {
			mProgressHUD = ProgressHUD.show(CommentDetailActivity.this, "加载中",
					false, true, this);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ResultDataVO result) {
			mProgressHUD.cancel();
			if (result.isSuccess()) {
				// The server's return data is taken as a UserVO and drives the same setValue path
				// as the intent extra.
				userVO = (UserVO) result.getReturnData();
				setValue();
			} else {
				BaseUtil.showToast(CommentDetailActivity.this,
						result.getMessage());
			}
			super.onPostExecute(result);
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// Only the HUD closes. The task keeps running, so a later success still fills the
			// tabs.
			mProgressHUD.cancel();
		}
	}

}
