/*
 * Receives the WeChat SDK's callback after an authorization request and uses the returned code
 * either to log in or to bind WeChat to the current account, chosen by the application-wide
 * isBindWx flag. onCreate and onNewIntent both pass the launching intent to the SDK, which calls
 * back into onResp. On success, onResp starts one of two AsyncTasks; each calls a service off the
 * main thread, shows a progress dialog meanwhile, reports the outcome with a toast and closes the
 * activity. Any other response closes the activity at once.
 */
package com.mirito.android.park.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dalvenor.baselib.view.ProgressHUD;
import com.easemob.chatuidemo.utils.EMLoginUtil;
import com.mirito.android.park.BaseApplication;
import com.mirito.android.park.Constant;
import com.mirito.android.park.R;
import com.mirito.android.park.entity.ResultDataVO;
import com.mirito.android.park.entity.UserVO;
import com.mirito.android.park.service.ThrdLoginService;
import com.mirito.android.park.service.WXBindService;
import com.mirito.android.park.utils.BaseUtil;
import com.mirito.android.park.utils.baidu.PushUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		// The api must be created here because onNewIntent reuses it when the activity is already
		// running.
		api = WXAPIFactory.createWXAPI(this, Constant.WXAPP_ID, false);
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq baseReq) {

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent() pointing at the newest delivery rather than the one that
		// first created the activity.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onResp(BaseResp resp) {
		BaseUtil.log("wx login code", resp.errCode + "");
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// The cast assumes every successful response here answers a SendAuth request.
			String code = ((SendAuth.Resp) resp).code;
			BaseUtil.log("wx login code", code);
			if (BaseApplication.getInstance().isBindWx) {// 绑定微信
				// The flag is cleared before the sign check, so the next callback is treated as a
				// login even when this bind is skipped.
				BaseApplication.getInstance().isBindWx = false;
				// Binding needs a non-empty sign; without one the activity closes and no message
				// is shown.
				if (!TextUtils.isEmpty(BaseApplication.getInstance().sign)) {
					bindwx(code);
				} else {
					finish();
				}
			} else {// 微信登陆
				doLogin(code);
			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			finish();
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			finish();
			break;
		default:
			finish();
			break;
		}
	}

	private void doLogin(String code) {
		// ThrdLoginService receives the arguments in this order: the literal "1" first, then the
		// code.
		new LoginTask().execute("1", code);
	}

	private void bindwx(String code) {
		new BindWxTask().execute(code);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public class LoginTask extends AsyncTask<String, Integer, ResultDataVO> {
		private ProgressHUD mProgressHUD;

		@Override
		protected ResultDataVO doInBackground(String... params) {
			return new ThrdLoginService().getResult(params);
		}

		@Override
		protected void onPreExecute() {
			mProgressHUD = ProgressHUD.show(WXEntryActivity.this, "登录中..", false,
					true, null);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ResultDataVO result) {
			mProgressHUD.cancel();
			if (result.isSuccess()) {
				// An exception in any step below is swallowed, so the login may be only partly
				// saved, but the activity still finishes.
				try {

					UserVO user = (UserVO) result.getReturnData();
					BaseApplication.getInstance().currentUser = user;
					setResult(RESULT_OK);

					PushUtils.bindBaiduPush(WXEntryActivity.this,BaseApplication.getInstance().userid, BaseApplication.getInstance().sign);
					//send broadcast
					sendBroadcast(new Intent("com.mirito.android.login_action"));
					setResult(RESULT_OK);
					BaseUtil.showToast(WXEntryActivity.this, "登陆成功");

					// The Easemob login runs only when the server returned an Easemob id;
					// otherwise the nickname is not stored.
					if (!TextUtils.isEmpty(user.getEasemobId())) {
						EMLoginUtil.autoLogin(WXEntryActivity.this, user.getEasemobId(), user.getEasemobPwd(), "");
						BaseApplication.currentUserNick = user.getNickname();
					}

					// 保存微信信息
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(WXEntryActivity.this);
					// Each preference is written with its own synchronous commit. The username is
					// a fixed label, the password is a constant, and auto_login lets later
					// launches sign in without the form.
					sp.edit().putString("username", "微信").commit();
					sp.edit().putString("password", Constant.mm_passwd).commit();
					sp.edit().putString("mm_open_id", user.getMmOpenId()).commit();
					sp.edit().putBoolean("auto_login", true).commit();

				} catch (Exception e) {
				}
			} else {
				BaseUtil.showToast(WXEntryActivity.this, result.getMessage());
			}
			// The activity closes on both success and failure, after any toast has been queued.
			finish();
			super.onPostExecute(result);
		}
	}

	public class BindWxTask extends
			AsyncTask<String, Integer, ResultDataVO> {
		private ProgressHUD mProgressHUD;

		@Override
		protected ResultDataVO doInBackground(String... params) {
			return new WXBindService().getResult(params);
		}

		@Override
		protected void onPreExecute() {
			mProgressHUD = ProgressHUD.show(WXEntryActivity.this, "绑定中..", false,
					true, null);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ResultDataVO result) {
			// The progress dialog is dismissed first so that the toast is not hidden behind it.
			mProgressHUD.cancel();
			if (result.isSuccess()) {
				BaseUtil.showToast(WXEntryActivity.this, "绑定微信成功");
			} else {
				BaseUtil.showToast(WXEntryActivity.this, result.getMessage());
			}
			finish();
			super.onPostExecute(result);
		}
	}

}
