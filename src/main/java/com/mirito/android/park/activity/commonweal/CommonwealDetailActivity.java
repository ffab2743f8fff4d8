/*
 * Loads one commonweal entry by the "commonweal_id" extra and shows its vertical, content, quota,
 * request name and answer list. onCreate builds the views and then starts GetDetailQuestTask; on
 * success the task stores the entry and calls setValue, and on failure it shows the server
 * message. Three tab buttons restyle themselves on tap and record the chosen tab in CURRENT_TAB.
 */
package com.mirito.android.park.activity.commonweal;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvenor.baselib.view.ProgressHUD;
import com.mirito.android.park.R;
import com.mirito.android.park.activity.BaseActivity;
import com.mirito.android.park.adapter.CommonwealAnswerAdapter;
import com.mirito.android.park.entity.CommonwealDetailVO;
import com.mirito.android.park.entity.ResultDataVO;
import com.mirito.android.park.service.GetCommonwealDetailService;
import com.mirito.android.park.utils.BaseUtil;

public class CommonwealDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private CommonwealAnswerAdapter answerAdapter;
	private ListView answer_list;
	private CommonwealDetailVO commonwealDetailVO;
	private TextView name_txt, desciry_txt, price_txt, region_txt, title_txt;
	/**
	 * Holds one of TAB1, TAB2 or TAB3; it starts at TAB1 and is changed only in onClick.
	 */
	private int CURRENT_TAB  = 1;
	private String commonwealId;
	private TextView tab1_txt, tab2_txt, tab_center_txt;

	public static final int TAB1 = 1;
	public static final int TAB2 = 2;
	public static final int TAB3 = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commonweal_detail);
		// Passed unchanged as the only parameter to the detail service; it is null if the extra is
		// missing.
		commonwealId = getIntent().getStringExtra("commonweal_id");

		// Views must exist before the task starts, because setValue writes into them when the
		// result arrives.
		initView();
		new GetDetailQuestTask().execute(commonwealId);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tab1_txt = (TextView) findViewById(R.id.tab1_txt);
		tab2_txt = (TextView) findViewById(R.id.tab2_txt);
		tab_center_txt = (TextView) findViewById(R.id.tab_center_txt);
		tab1_txt.setOnClickListener(this);
		tab2_txt.setOnClickListener(this);
		tab_center_txt.setOnClickListener(this);

		price_txt = (TextView) findViewById(R.id.price_txt);
		region_txt = (TextView) findViewById(R.id.region_text);
		desciry_txt = (TextView) findViewById(R.id.desciry_txt);
		title_txt = (TextView) findViewById(R.id.title_txt);
		name_txt = (TextView) findViewById(R.id.name_txt);
		region_txt.setOnClickListener(this);
		answer_list = (ListView) findViewById(R.id.answer_list);

	}

	private void setValue() {
		// Guards against a successful result whose return data is null; nothing is shown then.
		if (commonwealDetailVO != null) {
			name_txt.setText(commonwealDetailVO.getVertical());
			desciry_txt.setText(commonwealDetailVO.getContent());
			price_txt.setText(commonwealDetailVO.getQuata());
			title_txt.setText(commonwealDetailVO.getRequestname());
			answerAdapter = new CommonwealAnswerAdapter(this,
					commonwealDetailVO.getAnswerVOs());
			answer_list.setAdapter(answerAdapter);
			BaseUtil.setListViewHeightBasedOnChildren(answer_list);
		}
	}

	/**
	 * Fetches the detail in the background and fills the screen, or shows a toast, on the UI
	 * thread.
	 */
	public class GetDetailQuestTask extends
			AsyncTask<String, Integer, ResultDataVO> implements DialogInterface.OnCancelListener {
		private ProgressHUD mProgressHUD;

		@Override
		protected ResultDataVO doInBackground(String... params) {
			return new GetCommonwealDetailService().getResult(params);
		}

		@Override
		protected void onPreExecute() {
			// The task is registered as the cancel listener, so cancelling the HUD runs onCancel.
			mProgressHUD = ProgressHUD.show(CommonwealDetailActivity.this, "加载中",
					false, true, this);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ResultDataVO result) {
			mProgressHUD.cancel();
			if (result.isSuccess()) {
				// The return data is cast to CommonwealDetailVO, so the service must return that
				// type on success.
				commonwealDetailVO = (CommonwealDetailVO) result.getReturnData();
				setValue();
			} else {
				BaseUtil.showToast(CommonwealDetailActivity.this, result.getMessage());
			}
			super.onPostExecute(result);
		}

		public void onCancel(DialogInterface dialog) {
			mProgressHUD.cancel();
		}
	}

	@Override
	public void onClick(View v) {
		// Each tab case gives its own button the title colour and pressed background and resets
		// the other two, then records the tab and runs its action; tapping the centre tab, for
		// example, sets TAB3 and calls doTab3.
		switch (v.getId()) {
		case R.id.tab1_txt:
			tab1_txt.setTextColor(getResources().getColor(R.color.titlelBgColor));
			tab2_txt.setTextColor(getResources().getColor(R.color.white));
			tab_center_txt.setTextColor(getResources().getColor(R.color.white));
			tab1_txt.setBackgroundResource(R.drawable.tab_left_btn_pressed);
			tab2_txt.setBackgroundResource(R.drawable.tab_right_btn);
			tab_center_txt.setBackgroundResource(R.drawable.tab_center_btn);
			CURRENT_TAB = TAB1;
			doTab1();
			break;
		case R.id.tab2_txt:
			tab1_txt.setTextColor(getResources().getColor(R.color.white));
			tab2_txt.setTextColor(getResources().getColor(R.color.titlelBgColor));
			tab_center_txt.setTextColor(getResources().getColor(R.color.white));
			tab1_txt.setBackgroundResource(R.drawable.tab_left_btn);
			tab2_txt.setBackgroundResource(R.drawable.tab_right_btn_pressed);
			tab_center_txt.setBackgroundResource(R.drawable.tab_center_btn);
			CURRENT_TAB = TAB2;
			doTab2();
			break;
		case R.id.tab_center_txt:
			tab2_txt.setTextColor(getResources().getColor(R.color.white));
			tab1_txt.setTextColor(getResources().getColor(R.color.white));
			tab_center_txt.setTextColor(getResources().getColor(R.color.titlelBgColor));
			tab1_txt.setBackgroundResource(R.drawable.tab_left_btn);
			tab2_txt.setBackgroundResource(R.drawable.tab_right_btn);
			tab_center_txt
					.setBackgroundResource(R.drawable.tab_center_btn_pressed);
			CURRENT_TAB = TAB3;
			doTab3();
			break;
		default:
			break;
		}
	}

	private void doTab1() {
	
	}

	/**
	 * Tabs two and three only show a short toast and do not change the content.
	 */
	private void doTab2() {
		BaseUtil.showToast(CommonwealDetailActivity.this,
				"暂无");
	}

	private void doTab3() {
		BaseUtil.showToast(CommonwealDetailActivity.this,
				"暂无");
	}
}
