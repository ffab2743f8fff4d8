/*
 * Rating screen for the other party of an order. onCreate reads the order id and the optional
 * user. The submit button checks the text, turns the checked radio button into a rank code, and
 * starts AppraiseTask with questId, content and rank in that order. The task shows a progress
 * dialog and posts to the server. On success it sets the app-wide refresh flags and closes; on
 * failure it shows the server message and passes it to notLogin.
 */
package com.mirito.android.park.activity.personCenter;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalvenor.baselib.view.ProgressHUD;
import com.mirito.android.park.BaseApplication;
import com.mirito.android.park.R;
import com.mirito.android.park.activity.BaseActivity;
import com.mirito.android.park.entity.ResultDataVO;
import com.mirito.android.park.entity.UserVO;
import com.mirito.android.park.service.AppraiseUserService;
import com.mirito.android.park.utils.BaseUtil;

/**
 * 评价订单的另一方：好评、中评或差评，加一段文字。extras：questId，user(被评价的人，可无)。
 */
public class ServiceCommentActivity extends BaseActivity implements View.OnClickListener {
	private String questId;
	private RadioGroup radio_group;
	private EditText content_edit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_comment);
		questId = getIntent().getStringExtra("questId");
		UserVO user = (UserVO) getIntent().getSerializableExtra("user");
		((TextView) findViewById(R.id.title_txt)).setText("评价");
		findViewById(R.id.ib_back).setOnClickListener(this);
		TextView search_txt = (TextView) findViewById(R.id.search_txt);
		search_txt.setVisibility(View.VISIBLE);
		search_txt.setText("提交");
		search_txt.setOnClickListener(this);
		// The user extra is optional; without it the name field keeps its layout text.
		if (user != null) {
			((TextView) findViewById(R.id.name_txt)).setText(user.getUsername());
		}
		radio_group = (RadioGroup) findViewById(R.id.radio_group);
		content_edit = (EditText) findViewById(R.id.content_edit);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.search_txt:
			// Trimmed first, so whitespace-only input counts as empty and nothing is sent.
			String content = content_edit.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				BaseUtil.showToast(this, "请输入评价内容");
				return;
			}
			// 0 好评，1 中评，2 差评
			String rank = "0";
			// Any other checked button, or none, leaves rank at 0.
			if (radio_group.getCheckedRadioButtonId() == R.id.soso_rbt) {
				rank = "1";
			} else if (radio_group.getCheckedRadioButtonId() == R.id.bad_rbt) {
				rank = "2";
			}
			// Order matters: params reach AppraiseUserService.getResult in exactly this order.
			new AppraiseTask().execute(questId, content, rank);
			break;
		}
	}

	/**
	 * 提交评价，成功后让订单详情和聊天页回来时刷新
	 */
	public class AppraiseTask extends AsyncTask<String, Integer, ResultDataVO> implements DialogInterface.OnCancelListener {
		private ProgressHUD mProgressHUD;

		@Override
		protected ResultDataVO doInBackground(String... params) {
			return new AppraiseUserService().getResult(params);
		}

		@Override
		protected void onPreExecute() {
			// If the dialog is cancelled, onCancel only closes it; the task is not cancelled, so
			// onPostExecute still reports the result.
			mProgressHUD = ProgressHUD.show(ServiceCommentActivity.this, "提交中..", false, true, this);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ResultDataVO result) {
			mProgressHUD.cancel();
			if (result.isSuccess()) {
				BaseUtil.showToast(ServiceCommentActivity.this, "评价成功");
				// These flags tell the order detail and chat screens to reload when they are shown
				// again.
				BaseApplication.getInstance().needFreshServiceDetail = true;
				BaseApplication.getInstance().needFreshDetailOrder = true;
				finish();
			} else {
				BaseUtil.showToast(ServiceCommentActivity.this, result.getMessage());
				// A failure message that mentions login also opens the login screen through
				// BaseActivity.
				notLogin(result.getMessage());
			}
			super.onPostExecute(result);
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			mProgressHUD.cancel();
		}
	}
}
