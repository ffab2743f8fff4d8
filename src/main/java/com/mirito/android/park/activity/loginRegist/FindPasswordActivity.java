/*
 * Resets a password by phone verification, using three server calls run one after another as
 * AsyncTasks. The verify button checks the mobile number locally, then CheckMobileTask checks it
 * with the server; on success it starts GetverfCode, and success there starts a countdown that
 * blocks the button. The countdown runs a daemon Timer that posts a message to a main-thread
 * Handler each second, and the two share countdown, timer and timerTask. Confirm requires a code,
 * a new password and a mobile number, then FindPasswordTask resets the password and closes the
 * screen on success.
 */
package com.mirito.android.park.activity.loginRegist;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvenor.baselib.view.ProgressHUD;
import com.mirito.android.park.R;
import com.mirito.android.park.activity.BaseActivity;
import com.mirito.android.park.entity.ResultDataVO;
import com.mirito.android.park.service.CheckMobileService;
import com.mirito.android.park.service.FindPasswordService;
import com.mirito.android.park.service.GetVerfCodeService;
import com.mirito.android.park.utils.BaseUtil;
import com.mirito.android.park.utils.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 找回密码
 */

@ContentView(R.layout.activity_password_reset)
public class FindPasswordActivity extends BaseActivity {

	@ViewInject(R.id.mobile_edit)
	private EditText mobile_edit;
	@ViewInject(R.id.password_edit)
	private EditText password_edit;
	@ViewInject(R.id.verify_edit)
	private EditText verify_edit;
	@ViewInject(R.id.verify_btn)
	private Button verify_btn;
	@ViewInject(R.id.problem_txt)
	private TextView problem_txt;

	/**
	 * countdown starts at maxCount (30) and is set back to it when a countdown ends. It is read on
	 * the timer thread but decremented on the main thread.
	 */
	private int maxCount = 30, countdown = maxCount;
	Timer timer;
	TimerTask timerTask;

	/**
	 * Created during construction on the main thread, so messages sent from the timer thread are
	 * handled there and can safely touch the button.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// The button stays unclickable while counting; a task is scheduled only when
				// doCountdown creates it.
				verify_btn.setClickable(false);
				verify_btn.setBackgroundColor(getResources().getColor(
						R.color.titlelBgColorLight));
				// Shows the current count, then decrements it. With countdown at 30 the button
				// reads 30, 29, … 1 on successive ticks, and the tick that finds 0 sends message 1
				// instead.
				verify_btn.setText(String.valueOf(countdown--) + "秒");
				break;
			case 1:
				// A cancelled Timer cannot schedule again, so both the timer and the task are
				// dropped and doCountdown creates new ones next time.
				timer.cancel();
				timer = null;
				timerTask = null;
				verify_btn.setClickable(true);
				verify_btn.setText("获取验证码");
				verify_btn.setBackgroundColor(getResources().getColor(
						R.color.bottom_layout));
				countdown = maxCount;
				break;
			default:
				break;
			}
		}
	};

	private void doCountdown() {
		if (timer == null) {
			// A daemon timer, so it does not keep the process alive on its own.
			timer = new Timer(true);
		}
		// If a task exists, a countdown is already running, so repeated calls do not schedule a
		// second one.
		if (timerTask == null) {
			timerTask = new TimerTask() {
				@Override
				public void run() {
					if (countdown > 0) {
						handler.sendEmptyMessage(0);
					} else {
						// Cancels this task before asking the Handler to reset, so no more ticks
						// are sent once the count reaches 0.
						cancel();
						handler.sendEmptyMessage(1);
					}
				}
			};

			// The first tick fires at once, then one every 1000 ms.
			timer.schedule(timerTask, 0, 1000);
		}
	}

	@OnClick(R.id.verify_btn)
	private void verify(View v) {
		String mobile = mobile_edit.getText().toString();
		if (TextUtils.isEmpty(mobile)) {
			BaseUtil.showToast(this, "请输入手机号码");
			return;
		}
		// The format is checked only here; confirm checks the number for emptiness alone.
		if (!StringUtil.isMobile(mobile)) {
			BaseUtil.showToast(this, "错误的手机号码");
			return;
		}
		// Only the server check runs here. The code request waits for its result in
		// CheckMobileTask.
		new CheckMobileTask().execute(mobile, "2");
	}

	@OnClick(R.id.problem_txt)
	private void problem(View v) {
	}

	@OnClick(R.id.back)
	private void back(View v) {
		finish();
	}

	@OnClick(R.id.confirm)
	private void confirm(View v) {
		// Fields are checked in the order code, password, mobile, and the first empty one stops
		// with a toast.
		String verfCode = verify_edit.getText().toString();
		if (TextUtils.isEmpty(verfCode)) {
			BaseUtil.showToast(this, "请输入验证码");
			return;
		}
		String password = password_edit.getText().toString();
		if (TextUtils.isEmpty(password)) {
			BaseUtil.showToast(this, "请输入新密码");
			return;
		}
		String mobile = mobile_edit.getText().toString();
		if (TextUtils.isEmpty(mobile)) {
			BaseUtil.showToast(this, "请输入手机号码");
			return;
		}
		// Arguments reach FindPasswordService in the order password, code, mobile, which differs
		// from the order they were checked in.
		new FindPasswordTask().execute(password, verfCode, mobile);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Stops the timer so no more ticks reach the Handler after the screen is gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applies the @ContentView layout and binds the @ViewInject fields and @OnClick methods.
		// Every view access below depends on this having run.
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.title_txt)).setText("密码重置");
	}

	public class CheckMobileTask extends
			AsyncTask<String, Integer, ResultDataVO> implements
			DialogInterface.OnCancelListener {

		private ProgressHUD mProgressHUD;

		@Override
		protected ResultDataVO doInBackground(String... params) {
			CheckMobileService ms = new CheckMobileService();
			return ms.getResult(params);
		}

		@Override
		protected void onPreExecute() {
			mProgressHUD = ProgressHUD.show(FindPasswordActivity.this, "加载中",
					false, true, this);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ResultDataVO result) {
			mProgressHUD.cancel();
			if (result.isSuccess()) {
				// Reads and trims the mobile field again rather than reusing the value that was
				// checked.
				new GetverfCode().execute(mobile_edit.getText().toString()
						.trim());
			} else {
				BaseUtil.showToast(FindPasswordActivity.this, result.getMessage());
			}
			super.onPostExecute(result);
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			mProgressHUD.cancel();
			// Besides closing the dialog, cancelling the task skips onPostExecute, so no code
			// request follows.
			cancel(true);
		}
	}

	public class GetverfCode extends AsyncTask<String, Integer, ResultDataVO>
			implements DialogInterface.OnCancelListener {
		private ProgressHUD mProgressHUD;
		GetVerfCodeService codeService;

		@Override
		protected ResultDataVO doInBackground(String... params) {
			codeService = new GetVerfCodeService();
			return codeService.getResult(params);
		}

		@Override
		protected void onPreExecute() {
			mProgressHUD = ProgressHUD.show(FindPasswordActivity.this, "加载中",
					false, true, this);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ResultDataVO result) {
			mProgressHUD.cancel();
			if (result.isSuccess()) {
				BaseUtil.showToast(FindPasswordActivity.this, "验证码已发送");
				// The countdown starts only after the server reports that the code was sent. A
				// failure leaves the button clickable.
				doCountdown();
			} else {
				BaseUtil.showToast(FindPasswordActivity.this, result.getMessage());
			}
			super.onPostExecute(result);
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// Unlike CheckMobileTask, this only closes the dialog; the request continues and its
			// result is still handled.
			mProgressHUD.cancel();
		}
	}

	public class FindPasswordTask extends
			AsyncTask<String, Integer, ResultDataVO> implements
			DialogInterface.OnCancelListener {
		private ProgressHUD mProgressHUD;

		@Override
		protected ResultDataVO doInBackground(String... params) {
			FindPasswordService service = new FindPasswordService();
			return service.getResult(params);
		}

		@Override
		protected void onPreExecute() {
			mProgressHUD = ProgressHUD.show(FindPasswordActivity.this, "加载中",
					false, true, this);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ResultDataVO result) {
			mProgressHUD.cancel();
			if (result.isSuccess()) {
				BaseUtil.showToast(FindPasswordActivity.this, "密码重置成功");
				// The screen closes only on success. On failure the user can correct the fields
				// and confirm again.
				finish();
			} else {
				BaseUtil.showToast(FindPasswordActivity.this, result.getMessage());
			}
			super.onPostExecute(result);
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			mProgressHUD.cancel();
		}
	}
}
