/*
 * Robolectric tests run under ParkTestRunner that drive the real login, registration and
 * password-reset screens against ParkServer. ParkServer.dump() returns JSON with the issued
 * verification codes under "codes" and the accounts under "users". Server calls finish
 * asynchronously, so each check waits with waitFor. All tests share the BaseApplication singleton,
 * which is why some of them clear currentUser to force a new login.
 */
package com.mirito.android.park;

import static com.mirito.android.park.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.mirito.android.park.activity.MainActivity;
import com.mirito.android.park.activity.loginRegist.FindPasswordActivity;
import com.mirito.android.park.activity.loginRegist.LoginActivity;
import com.mirito.android.park.activity.loginRegist.RegistActivity;
import com.mirito.android.park.activity.loginRegist.RegistStep2Activity;
import com.mirito.android.park.activity.loginRegist.RegistStep3Activity;
import com.mirito.android.park.activity.loginRegist.RegistXieyiActivity;
import com.mirito.android.park.entity.UserVO;
import com.mirito.android.park.service.LoginService;
import com.mirito.android.park.utils.crypto.CryptoUtils;
import com.mirito.android.park.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ParkServer;

@RunWith(ParkTestRunner.class)
public class AccountTest {

	/**
	 * The shared application holds the login state that the screens set: currentUser, sign and
	 * userid.
	 */
	private BaseApplication app() {
		return BaseApplication.getInstance();
	}

	/**
	 * Sets the text directly, not through key events. TextWatchers on the field still fire.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Returns the verification code that the server issued for that number. If no code has been
	 * issued yet, it throws JSONException.
	 */
	private static String issuedCode(String mobile) throws Exception {
		return new JSONObject(ParkServer.dump()).getJSONObject("codes").getString(mobile);
	}

	/** Starts MainActivity as a later run would, with the given saved login. */
	private MainActivity startWithSaved(String username, String password) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// The password is stored only in the form returned by CryptoUtils.cryptoUserPwd under
		// "oneLevelCrytoStr", which is the form that auto login reads back.
		sp.edit().putString("username", username).putString("oneLevelCrytoStr", CryptoUtils.cryptoUserPwd(password)).commit();
		// Sets "shownumc" in the "showWelcomm" preferences so that MainActivity does not act as on
		// a first start.
		RuntimeEnvironment.getApplication().getSharedPreferences("showWelcomm", Context.MODE_PRIVATE).edit()
				.putInt("shownumc", 1).commit();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void autoLoginWithSavedPhoneCredentials() throws Exception {
		String mobile = TestUtil.register("pass1234", "自动");
		startWithSaved(mobile, "pass1234");
		// Auto login finishes on a background task, so the test waits for currentUser before
		// checking it.
		waitFor(() -> app().currentUser != null);
		assertEquals(mobile, app().currentUser.getMobile());
		assertFalse(app().sign.isEmpty());
		// After a successful login, the server's record for this user must gain a "device" entry.
		waitFor(() -> new JSONObject(ParkServer.dump()).getJSONObject("users").getJSONObject(app().userid).has("device"));
	}

	@Test
	public void autoLoginWithWrongSavedPasswordOpensLogin() throws Exception {
		String mobile = TestUtil.register("pass1234", "错误");
		MainActivity main = startWithSaved(mobile, "wrong");
		// With a wrong saved password, an error toast is shown, LoginActivity is started, and no
		// user is set.
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertNull(app().currentUser);
	}

	@Test
	public void loginWithPhoneAndPassword() throws Exception {
		String mobile = TestUtil.register("pass1234", "登录");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.mobile_edit, mobile);
		type(login, R.id.password_edit, "bad");
		login.findViewById(R.id.bt_login).performClick();
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// After a failed attempt the login screen stays open, so the same activity can be used for
		// the next try.
		assertFalse(login.isFinishing());

		type(login, R.id.password_edit, "pass1234");
		login.findViewById(R.id.bt_login).performClick();
		waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(mobile, app().currentUser.getMobile());
		assertFalse(app().sign.isEmpty());
		// None of the stored preference values may equal the plain password.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(login).getAll().containsValue("pass1234"));

		// Dropping the user from memory makes MainActivity log in again from what the successful
		// login saved.
		app().currentUser = null;
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> app().currentUser != null);
		assertEquals(mobile, app().currentUser.getMobile());
	}

	@Test
	public void qqLoginThenAutoLogin() throws Exception {
		// Makes the QQ login return this token. A fresh number keeps the token unique, so each run
		// creates a new QQ user.
		Tencent.answerWithToken("qq-token-" + TestUtil.newMobile());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.qq_img).performClick();
		waitFor(login::isFinishing);
		UserVO user = app().currentUser;
		assertFalse(user.getQqopenId().isEmpty());

		app().currentUser = null;
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> app().currentUser != null);
		assertEquals(user.getId(), app().currentUser.getId());
	}

	@Test
	public void weChatLoginThenAutoLogin() throws Exception {
		// Fixes the code returned by the WeChat login. The result comes back when WXEntryActivity
		// is built from the intent that LoginActivity started.
		WXAPIFactory.answerWithCode("wx-code-" + TestUtil.newMobile());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.wx_img).performClick();
		Intent fromWeChat = shadowOf(login).getNextStartedActivity();
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).setup().get();
		waitFor(entry::isFinishing);
		UserVO user = app().currentUser;
		assertFalse(user.getMmOpenId().isEmpty());

		app().currentUser = null;
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> app().currentUser != null);
		assertEquals(user.getId(), app().currentUser.getId());
	}

	@Test
	public void registerThenLogIn() throws Exception {
		UserVO referrer = TestUtil.newUser("推荐人");
		// Creating the referrer can leave someone logged in, so the user is cleared and
		// registration starts logged out.
		app().currentUser = null;
		String mobile = TestUtil.newMobile();
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		// The detail link opens the agreement screen, and that screen must show a non-empty title.
		regist.findViewById(R.id.detail_txt).performClick();
		Intent agreement = shadowOf(regist).getNextStartedActivity();
		RegistXieyiActivity xieyi = Robolectric.buildActivity(RegistXieyiActivity.class, agreement).setup().get();
		assertTrue(((TextView) xieyi.findViewById(R.id.title_txt)).getText().length() > 0);

		type(regist, R.id.phone_edit, mobile);
		((CheckBox) regist.findViewById(R.id.agree_chk)).setChecked(true);
		regist.findViewById(R.id.confirm_btn).performClick();
		waitFor(regist::isFinishing);
		Intent step2Intent = shadowOf(regist).getNextStartedActivity();
		RegistStep2Activity step2 = Robolectric.buildActivity(RegistStep2Activity.class, step2Intent).setup().get();
		// Step 2 opens with a dialog, which is cancelled before the verify button can be used.
		ShadowDialog.getLatestDialog().cancel();
		step2.findViewById(R.id.verify_btn).performClick();
		// Waits until a second toast has been shown before reading the code the server issued.
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		type(step2, R.id.verify_edit, issuedCode(mobile));
		step2.findViewById(R.id.bt_next).performClick();
		Intent step3Intent = shadowOf(step2).getNextStartedActivity();
		assertEquals(RegistStep3Activity.class.getName(), step3Intent.getComponent().getClassName());

		RegistStep3Activity step3 = Robolectric.buildActivity(RegistStep3Activity.class, step3Intent).setup().get();
		type(step3, R.id.password_edit, "newpass1");
		type(step3, R.id.nickname_edit, "新人");
		type(step3, R.id.recommend_edit, referrer.getUsercode());
		step3.findViewById(R.id.bt_next).performClick();
		waitFor(step3::isFinishing);
		// Logs in through LoginService with the new password to check that the account exists and
		// stores the referrer's usercode as its reference.
		UserVO created = (UserVO) new LoginService().getResult(mobile, "newpass1", "0").getReturnData();
		assertEquals(referrer.getUsercode(), created.getReference());

		// Registering the same number again shows the already-registered toast and starts no next
		// step.
		RegistActivity again = Robolectric.buildActivity(RegistActivity.class).setup().get();
		type(again, R.id.phone_edit, mobile);
		((CheckBox) again.findViewById(R.id.agree_chk)).setChecked(true);
		again.findViewById(R.id.confirm_btn).performClick();
		waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void resetPassword() throws Exception {
		String mobile = TestUtil.register("oldpass1", "重置");
		FindPasswordActivity reset = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
		type(reset, R.id.mobile_edit, mobile);
		reset.findViewById(R.id.verify_btn).performClick();
		// Waits until the server has issued a code for this number before typing it in.
		waitFor(() -> new JSONObject(ParkServer.dump()).getJSONObject("codes").has(mobile));
		type(reset, R.id.verify_edit, issuedCode(mobile));
		type(reset, R.id.password_edit, "newpass2");
		reset.findViewById(R.id.confirm).performClick();
		waitFor(reset::isFinishing);
		// After the reset, the old password must fail and the new one must work.
		assertFalse(new LoginService().getResult(mobile, "oldpass1", "0").isSuccess());
		assertNotNull(new LoginService().getResult(mobile, "newpass2", "0").getReturnData());
	}
}
