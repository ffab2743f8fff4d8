/*
 * Collects a reason for stopping the service request named by the "questId" intent extra and
 * submits it. Typing is capped by a weighted length in which ASCII characters count as half, and
 * the remaining quota is shown in mTvText after each edit. Tapping the confirm text runs
 * CanselQuestTask with the id and the reason. On success it flags the service detail for refresh,
 * broadcasts REFRESH_ORDER_LIST_ACTION and closes the screen.
 */
package com.mirito.android.park.activity.personCenter;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvenor.baselib.view.ProgressHUD;
import com.mirito.android.park.BaseApplication;
import com.mirito.android.park.Constant;
import com.mirito.android.park.R;
import com.mirito.android.park.activity.BaseActivity;
import com.mirito.android.park.entity.ResultDataVO;
import com.mirito.android.park.service.CanselRequestService;
import com.mirito.android.park.utils.BaseUtil;

/**
 * <B>类描述</B> :取消服务的填写原因 <BR/>
 */
public class CancelServiceActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Upper bound on calculateLength of the reason; mTextWatcher enforces it and setLeftCount
	 * subtracts from it.
	 */
	private final static int MAX_COUNT = 200;
	private TextView mTvText;
	private EditText mFeedBackEdit = null;
	private String questId;
	private TextView search_txt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cancel_service);
		// Passed unchanged as the first task parameter, null included when the caller sent no
		// extra.
		questId = getIntent().getStringExtra("questId");
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * 初始化view
	 */
	private void initView() {
		findViewById(R.id.ib_back).setOnClickListener(this);
		mTvText = (TextView) findViewById(R.id.tv_feedbacak);
		mFeedBackEdit = (EditText) findViewById(R.id.et_feedback);
		mFeedBackEdit
				.addTextChangedListener(mTextWatcher);
		((TextView) findViewById(R.id.title_txt)).setText("填写中止原因");
		search_txt = ((TextView) findViewById(R.id.search_txt));
		search_txt.setOnClickListener(this);
		search_txt.setVisibility(View.VISIBLE);
		search_txt.setText("确定");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			this.finish();
			break;
		case R.id.search_txt:// 确定
			send();
			break;
		default:
			break;
		}
	}

	private void send() {
		// Only emptiness is checked here, because the watcher already holds the length at or below
		// MAX_COUNT.
		if (TextUtils.isEmpty(mFeedBackEdit.getText())) {
			BaseUtil.showToast(this, "请填写内容");
		} else {
			new CanselQuestTask().execute(questId, mFeedBackEdit.getText()
					.toString());
		}

	}

	private TextWatcher mTextWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;

		@SuppressLint("SetTextI18n")
		@Override
		public void afterTextChanged(Editable s) {
			editStart = mFeedBackEdit.getSelectionStart();
			editEnd = mFeedBackEdit.getSelectionEnd();

			// The watcher detaches itself because each s.delete below fires the text-change
			// callbacks again; it is re-added once the cursor has been restored.
			mFeedBackEdit
					.removeTextChangedListener(mTextWatcher);

			// 注意这里只能每次都对整个EditText
			// 的内容求长度，不能对删除的单个字符求长度
			// 因为是中英文混合，单个字符而言，calculateLength
			// 函数都会返回1
			while (calculateLength(s.toString()) > MAX_COUNT) {
				// Each pass removes the character just before the cursor and moves both selection
				// ends back, so the most recently typed text is trimmed first until the weighted
				// length is at most MAX_COUNT.
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			mFeedBackEdit.setSelection(editStart);

			mFeedBackEdit
					.addTextChangedListener(mTextWatcher);

			setLeftCount();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}
	};

	/**
	 * Weighs code units 1 to 126 as 0.5 and all others, 0 included, as 1, then rounds half up.
	 * "ab中" gives 0.5 + 0.5 + 1 = 2, "abc" gives 1.5 which rounds to 2, and "a" gives 1.
	 */
	private long calculateLength(CharSequence c) {
		double len = 0;
		for (int i = 0; i < c.length(); i++) {
			int tmp = (int) c.charAt(i);
			if (tmp > 0 && tmp < 127) {
				len += 0.5;
			} else {
				len += 1;
			}
		}
		return Math.round(len);
	}

	@SuppressLint("SetTextI18n")
	private void setLeftCount() {
		// Shows the remaining weighted quota: ten ASCII letters weigh 5, so the label reads 195.
		mTvText.setText(String.valueOf((MAX_COUNT - getInputCount())));
	}

	private long getInputCount() {
		return calculateLength(mFeedBackEdit.getText().toString());
	}

	public class CanselQuestTask extends
			AsyncTask<String, Integer, ResultDataVO> implements
			DialogInterface.OnCancelListener {

		private ProgressHUD mProgressHUD;

		@Override
		protected ResultDataVO doInBackground(String... params) {
			return new CanselRequestService().getResult(params);
		}

		@Override
		protected void onPreExecute() {
			mProgressHUD = ProgressHUD.show(CancelServiceActivity.this,
					"处理中..", false, true, this);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ResultDataVO result) {
			mProgressHUD.cancel();
			if (result.isSuccess()) {
				BaseUtil.showToast(CancelServiceActivity.this, "已经终止成功,等待接单人确定终止");
				// Marks the shared application state so the service detail reloads, and broadcasts
				// so that order lists refresh.
				BaseApplication.getInstance().needFreshServiceDetail = true;
				sendBroadcast(new Intent(Constant.REFRESH_ORDER_LIST_ACTION));
				finish();
			} else {
				BaseUtil.showToast(CancelServiceActivity.this,
						result.getMessage());
				notLogin(result.getMessage());
			}
			super.onPostExecute(result);
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// Only the HUD is dismissed. The task is not cancelled, so the request still finishes
			// and onPostExecute still runs.
			mProgressHUD.cancel();
		}
	}

}
