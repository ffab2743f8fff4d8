/*
 * Runs the login screen, with phone-and-password login plus WeChat and QQ logins. A password login
 * first fetches the server time in GetServerTimeTask, and its onPostExecute then starts LoginTask
 * with that time as the third parameter, so a login must go through doLogin. The QQ result comes
 * back through onActivityResult to qqlistener, which starts QQLoginTask. Both success paths store
 * the user in BaseApplication, bind push, send the login broadcast and write login details to the
 * default SharedPreferences, which initView and GetServerTimeTask read back later.
 */
package com.mirito.android.park.activity.loginRegist;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvenor.baselib.view.ProgressHUD;
import com.easemob.chatuidemo.utils.EMLoginUtil;
import com.mirito.android.park.BaseApplication;
import com.mirito.android.park.Constant;
import com.mirito.android.park.R;
import com.mirito.android.park.activity.BaseActivity;
import com.mirito.android.park.entity.ResultDataVO;
import com.mirito.android.park.entity.UserVO;
import com.mirito.android.park.service.GetServerTimeService;
import com.mirito.android.park.service.LoginService;
import com.mirito.android.park.service.ThrdLoginService;
import com.mirito.android.park.utils.BaseUtil;
import com.mirito.android.park.utils.baidu.PushUtils;
import com.mirito.android.park.utils.crypto.CryptoUtils;
import com.mirito.android.park.view.ActionProcessButton;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

	/**
	 * Set in initView. The login tasks read these fields again when they finish, so the text
	 * present at completion, not at click time, is what gets sent and saved.
	 */
	private EditText mobile_edit, password_edit;
	/**
	 * Created and registered in onCreate. weixin_login only sends the auth request, and no WeChat
	 * reply is handled in this class.
	 */
	private IWXAPI api;
	private ActionProcessButton bt_login;
	/**
	 * Created in onCreate. doQQLogin uses it, and qqlistener stores the returned open id and
	 * access token on it.
	 */
	private Tencent mTencent;

	@OnClick(R.id.regist_txt)
	private void regist(View v) {
		Intent intent = new Intent(this, RegistActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.back_img)
	private void back(View v) {
		finish();
	}

	@OnClick(R.id.wx_img)
	private void weixin_login(View v) {
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_demo_test";
		api.sendReq(req); // 往微信发送请求
	}

	@OnClick(R.id.qq_img)
	private void qq_login(View v) {
		doQQLogin();
	}

	@OnClick(R.id.findpwd_txt)
	private void resetpwd(View v) {
		Intent intent = new Intent(this, FindPasswordActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		// The flag on the application object asks this screen to refill both fields from
		// loginMobile and loginPsw and log in at once. It is cleared first so that one setting
		// triggers one login, not one per resume.
		if (BaseApplication.getInstance().needFreshLoginActivity) {
			BaseApplication.getInstance().needFreshLoginActivity = false;
			mobile_edit.setText(BaseApplication.getInstance().loginMobile);
			password_edit.setText(BaseApplication.getInstance().loginPsw);
			doLogin();
		}
		// Any stored currentUser closes the screen on resume. doLogin is asynchronous and replaces
		// currentUser only when LoginTask finishes.
		if (BaseApplication.getInstance().currentUser != null) {
			finish();
		}
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initView();
		// The app id must be registered before weixin_login can send requests.
		api = WXAPIFactory.createWXAPI(this, Constant.WXAPP_ID, true);
		api.registerApp(Constant.WXAPP_ID);

		// 创建Tencent对象：参数为appid和应用的context
		mTencent = Tencent.createInstance(Constant.QQ_APP_ID,
				getApplicationContext());
	}

	// QQ登录

	private void doQQLogin() {
		// Opens the Tencent login UI. Its outcome arrives in onActivityResult, which hands it to
		// qqlistener.
		mTencent.login(this, "get_simple_userinfo", qqlistener);
	}

	private void initView() {
		((TextView) findViewById(R.id.title_txt)).setText("用户登陆");
		mobile_edit = (EditText) findViewById(R.id.mobile_edit);
		password_edit = (EditText) findViewById(R.id.password_edit);

		bt_login = (ActionProcessButton) findViewById(R.id.bt_login);
		// LoginTask drives this button by setting progress 50 when the request starts and 0 when
		// it ends.
		bt_login.setMode(ActionProcessButton.Mode.ENDLESS);
		bt_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only emptiness is checked here, so whitespace-only input still reaches doLogin.
				String mobie = mobile_edit.getText().toString();
				String psw = password_edit.getText().toString();
				if (TextUtils.isEmpty(mobie)) {
					BaseUtil.showToast(LoginActivity.this, "请输入手机号");
				} else if (TextUtils.isEmpty(psw)) {
					BaseUtil.showToast(LoginActivity.this, "请输入密码");
				} else {
					doLogin();
				}
			}
		});

		// Prefills the fields from the last saved login. After a phone login LoginTask removes the
		// saved password, so only the number comes back. After a QQ login the saved username is
		// "QQ" with Constant.mm_passwd, which sends the next login down the QQ branch of
		// GetServerTimeTask.
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		String username = sp.getString("username", "");
		String password = sp.getString("password", "");
		if (!TextUtils.isEmpty(username)) {
			mobile_edit.setText(username);
			password_edit.setText(password);
		}
	}

	/**
	 * Written by GetServerTimeTask and passed to LoginTask as a decimal string, so it must be set
	 * before LoginTask starts.
	 */
	private long serverTime;

	private void doLogin() {
		// Re-enabled only in LoginTask.onPostExecute, so a second login cannot start while one is
		// running.
		bt_login.setEnabled(false);
		new GetServerTimeTask().execute();
	}

	public class GetServerTimeTask extends
			AsyncTask<String, Integer, ResultDataVO> {
		@Override
		protected ResultDataVO doInBackground(String... params) {
			GetServerTimeService service = new GetServerTimeService();
			return service.getResult(params);
		}

		@Override
		protected void onPostExecute(ResultDataVO result) {
			serverTime = result.getServerTime();

			String mobie = mobile_edit.getText().toString();
			String psw = password_edit.getText().toString();
			// The phone field doubles as a login-type marker. The text "微信" or "QQ", saved as
			// username by a third-party login, swaps in the stored open id and appends type "1"
			// for WeChat or "2" for QQ. Any other text is sent as the phone number with only three
			// parameters.
			if (mobie.equals("微信")) {
				String mm_open_id = PreferenceManager
						.getDefaultSharedPreferences(LoginActivity.this)
						.getString("mm_open_id", "");
				new LoginTask().execute(mm_open_id, psw, serverTime + "", "1");

			} else if (mobie.equals("QQ")) {
				String qq_open_id = PreferenceManager
						.getDefaultSharedPreferences(LoginActivity.this)
						.getString("qq_open_id", "");
				new LoginTask().execute(qq_open_id, psw, serverTime + "", "2");

			} else {
				new LoginTask().execute(mobie, psw, serverTime + "");

			}

		}
	}

	public class LoginTask extends AsyncTask<String, Integer, ResultDataVO>
			implements DialogInterface.OnCancelListener {

		LoginService loginService;

		@Override
		protected ResultDataVO doInBackground(String... params) {
			// Parameters arrive in the order account, password, server time, and an optional type
			// code.
			loginService = new LoginService();
			return loginService.getResult(params);
		}

		@Override
		protected void onPreExecute() {
			bt_login.setProgress(50);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ResultDataVO result) {
			bt_login.setEnabled(true);
			bt_login.setProgress(0);
			// On success the user becomes the global currentUser. Push binding reads userid and
			// sign from the application object, and this class does not set them.
			if (result.isSuccess()) {
				try {
					UserVO user = (UserVO) result.getReturnData();
					BaseApplication.getInstance().currentUser = user;
					setResult(RESULT_OK);

					PushUtils.bindBaiduPush(LoginActivity.this,
							BaseApplication.getInstance().userid,
							BaseApplication.getInstance().sign);

					sendBroadcast(new Intent("com.mirito.android.login_action"));
					finish();
					setResult(RESULT_OK);
					BaseUtil.showToast(LoginActivity.this, "登陆成功");
					// Chat auto-login runs only when the server returned an Easemob id. The
					// nickname is stored on BaseApplication in the same step.
					if (!TextUtils.isEmpty(user.getEasemobId())) {

						EMLoginUtil.autoLogin(LoginActivity.this,
								user.getEasemobId(), user.getEasemobPwd(), "");

						// 设置当前用户昵称
						BaseApplication.currentUserNick = user
								.getNickname();

					}
					// Saves the trimmed number and the auto_login flag. The password is kept only
					// as the result of CryptoUtils.cryptoUserPwd under oneLevelCrytoStr, and the
					// plain password key is removed, so initView refills only the number next
					// time.
					SharedPreferences sp = PreferenceManager
							.getDefaultSharedPreferences(LoginActivity.this);
					sp.edit()
							.putString("username",
									mobile_edit.getText().toString().trim())
							.commit();
					sp.edit().putBoolean("auto_login", true).commit();
					String oneLevelCrytoStr = CryptoUtils
							.cryptoUserPwd(password_edit.getText().toString());
					sp.edit()
							.putString("oneLevelCrytoStr",
									oneLevelCrytoStr.trim()).commit();
					sp.edit().remove("password").commit();

				} catch (Exception e) {

				}
			} else {
				BaseUtil.showToast(LoginActivity.this, result.getMessage());
			}
			super.onPostExecute(result);
		}

		@Override
		public void onCancel(DialogInterface dialog) {

		}

	}

	// QQ回调监听
	IUiListener qqlistener = new IUiListener() {
		@Override
		public void onComplete(Object value) {
			if (value == null) {
				return;
			}
			try {
				JSONObject jo = (JSONObject) value;
				// A ret of 0 means success. Any other value is only logged, with no message to the
				// user.
				int ret = jo.getInt("ret");
				BaseUtil.log("json", String.valueOf(ret));
				if (ret == 0) {
					String openID = jo.getString("openid");
					String accessToken = jo.getString("access_token");
					String expires = jo.getString("expires_in");
					// The open id and token are set on mTencent for later SDK calls. QQLoginTask
					// then sends type "2" and the access token to ThrdLoginService.
					mTencent.setOpenId(openID);
					mTencent.setAccessToken(accessToken, expires);
					new QQLoginTask().execute("2", accessToken);
				}
			} catch (Exception e) {
				BaseUtil.log("qq exception", e.getMessage());
			}
		}

		@Override
		public void onCancel() {

		}

		@Override
		public void onError(UiError error) {

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Passes the Tencent login activity's result to qqlistener. Without this call onComplete
		// never fires.
		Tencent.onActivityResultData(requestCode, resultCode, data, qqlistener);
		super.onActivityResult(requestCode, resultCode, data);
	}

	public class QQLoginTask extends AsyncTask<String, Integer, ResultDataVO> {
		private ProgressHUD mProgressHUD;

		@Override
		protected ResultDataVO doInBackground(String... params) {
			ThrdLoginService loginService = new ThrdLoginService();
			return loginService.getResult(params);
		}

		@Override
		protected void onPreExecute() {
			mProgressHUD = ProgressHUD.show(
					LoginActivity.this, "登录中..", false, true, null);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ResultDataVO result) {
			mProgressHUD.cancel();
			if (result.isSuccess()) {
				try {
					UserVO user = (UserVO) result.getReturnData();
					BaseApplication.getInstance().currentUser = user;
					PushUtils.bindBaiduPush(LoginActivity.this,
							BaseApplication.getInstance().userid,
							BaseApplication.getInstance().sign);
					sendBroadcast(new Intent("com.mirito.android.login_action"));
					setResult(RESULT_OK);
					BaseUtil.showToast(LoginActivity.this, "登陆成功");
					if (!TextUtils.isEmpty(user.getEasemobId())) {

						EMLoginUtil.autoLogin(LoginActivity.this,
								user.getEasemobId(), user.getEasemobPwd(), "");

						// 设置当前用户昵称
						BaseApplication.currentUserNick = user
								.getNickname();
					}
					SharedPreferences sp = PreferenceManager
							.getDefaultSharedPreferences(LoginActivity.this);
					// Saves username "QQ", Constant.mm_passwd and the returned QQ open id.
					// initView then prefills these values, and a later doLogin takes the QQ branch
					// using qq_open_id.
					sp.edit().putString("username", "QQ").commit();
					sp.edit().putString("password", Constant.mm_passwd).commit();
					sp.edit().putString("qq_open_id", user.getQqopenId())
							.commit();
					sp.edit().putBoolean("auto_login", true).commit();

				} catch (Exception e) {

				}
				// Runs only on success and after the preferences are written. A failed QQ login
				// leaves the screen open with a toast.
				finish();
			} else {
				BaseUtil.showToast(LoginActivity.this, result.getMessage());
			}
			super.onPostExecute(result);
		}
	}
}
