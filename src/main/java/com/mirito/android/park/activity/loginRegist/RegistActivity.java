/*
 * Runs the first registration step. The user enters a phone number and ticks the agreement, then
 * CheckMobileTask sends the number to CheckMobileService. On success the flow moves to
 * RegistStep2Activity with the number. The boolean "from" extra read in onCreate is kept in
 * isBindMobile and passed on unchanged under the same key.
 */
package com.mirito.android.park.activity.loginRegist;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvenor.baselib.view.ProgressHUD;
import com.mirito.android.park.R;
import com.mirito.android.park.activity.BaseActivity;
import com.mirito.android.park.entity.ResultDataVO;
import com.mirito.android.park.service.CheckMobileService;
import com.mirito.android.park.utils.BaseUtil;
import com.mirito.android.park.utils.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_regist)
public class RegistActivity extends BaseActivity {

	@ViewInject(R.id.problem_txt)
	private TextView problem_txt;
	@ViewInject(R.id.phone_edit)
	private EditText phone_edit;
	@ViewInject(R.id.agree_chk)
	private CheckBox agree_chk;

	@OnClick(R.id.problem_txt)
	private void problem(View v) {

	}

	@OnClick(R.id.detail_txt)
	private void detail_txt(View v) {
		startActivity(new Intent(this, RegistXieyiActivity.class));
	}

	@OnClick(R.id.back_img)
	private void back(View v) {
		finish();
	}

	@OnClick(R.id.confirm_btn)
	private void confirm(View v) {
		// The checks run in order: empty, StringUtil.isMobile, then the agreement box. Only the
		// first failure is shown, and the server check starts only when all three pass.
		String phone = phone_edit.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			BaseUtil.showToast(this, "请先输入手机号码");
		} else if (!StringUtil.isMobile(phone)) {
			BaseUtil.showToast(this, "错误的手机号码");
		} else if (!agree_chk.isChecked()) {
			BaseUtil.showToast(this, "请先同意协议");
		} else {

			// The number goes to CheckMobileService with the fixed second parameter "1".
			new CheckMobileTask().execute(phone, "1");

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// Defaults to false when the extra is absent. It must be read before any CheckMobileTask
		// completes, because onPostExecute forwards it.
		isBindMobile = getIntent().getBooleanExtra("from", false);
		initView();
	}
	

	private boolean isBindMobile;

	private void initView() {
		((TextView) findViewById(R.id.title_txt)).setText("注册");
	}

	public class CheckMobileTask extends AsyncTask<String, Integer, ResultDataVO>
			implements DialogInterface.OnCancelListener {
		private ProgressHUD mProgressHUD;

		@Override
		protected ResultDataVO doInBackground(String... params) {
			CheckMobileService service = new CheckMobileService();
			return service.getResult(params);
		}

		@Override
		protected void onPreExecute() {
			// The task passes itself as the OnCancelListener, so cancelling the HUD calls onCancel
			// below.
			mProgressHUD = ProgressHUD.show(
					RegistActivity.this, "加载中", false, true, this);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ResultDataVO result) {
			mProgressHUD.cancel();
			if (result.isSuccess()) {
				Intent intent = new Intent(RegistActivity.this,
						RegistStep2Activity.class);
				// The number is read again from the field at completion, so an edit made during
				// the check is what gets forwarded.
				intent.putExtra("phone", phone_edit.getText().toString());
				intent.putExtra("from", isBindMobile);
				startActivity(intent);
				// Finishing here means going back from step 2 skips this screen.
				finish();
			} else {
				BaseUtil.showToast(RegistActivity.this, result.getMessage());
			}
			super.onPostExecute(result);
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// cancel(true) stops AsyncTask from calling onPostExecute, so a cancelled check never
			// opens step 2.
			mProgressHUD.cancel();
			cancel(true);
		}
	}
}
