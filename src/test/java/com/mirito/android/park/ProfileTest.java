/*
 * Robolectric tests that drive the profile editor, the WeChat and QQ binding flows, phone binding
 * through the registration screens, settings log-out and feedback, all through the app's real
 * activities and services. Each test creates its user with TestUtil, builds the screens with
 * Robolectric and clicks their views. It then checks the outcome both in the app singleton and in
 * the server state that ParkServer.dump() returns as JSON. Screen-to-screen hops are replayed by
 * hand: the test takes the next started intent from the shadow, builds the target activity with
 * it, and feeds any result back with receiveResult.
 */
package com.mirito.android.park;

import static com.mirito.android.park.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mirito.android.park.activity.MainActivity;
import com.mirito.android.park.activity.city.ActivitySelectCity;
import com.mirito.android.park.activity.loginRegist.LoginActivity;
import com.mirito.android.park.activity.loginRegist.RegistActivity;
import com.mirito.android.park.activity.loginRegist.RegistStep2Activity;
import com.mirito.android.park.activity.personCenter.FeedbackActivity;
import com.mirito.android.park.activity.personCenter.MyCenterEditActivity;
import com.mirito.android.park.activity.personCenter.SettingActivity;
import com.mirito.android.park.entity.ResultDataVO;
import com.mirito.android.park.entity.UserVO;
import com.mirito.android.park.service.LoginService;
import com.mirito.android.park.service.ThrdLoginService;
import com.mirito.android.park.service.UpdateUserInfoService;
import com.mirito.android.park.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ParkServer;

@RunWith(ParkTestRunner.class)
public class ProfileTest {

	/**
	 * Returns the singleton the screens write to, so tests can read currentUser, sign and isBindWx
	 * after a flow ends.
	 */
	private BaseApplication app() {
		return BaseApplication.getInstance();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Parses a fresh dump on every call, so the result always reflects the latest server writes;
	 * getJSONObject throws if the id has no entry under "users".
	 */
	private static JSONObject serverUser(String id) throws Exception {
		return new JSONObject(ParkServer.dump()).getJSONObject("users").getJSONObject(id);
	}

	/**
	 * optString yields an empty string while no code has been issued for the mobile, which is what
	 * the wait in bindPhoneNumber polls on.
	 */
	private static String issuedCode(String mobile) throws Exception {
		return new JSONObject(ParkServer.dump()).getJSONObject("codes").optString(mobile);
	}

	/**
	 * Depth-first, children in index order: returns the first ListView met, the view itself if it
	 * is one, or null when the subtree holds none.
	 */
	private static ListView findList(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = findList(((ViewGroup) v).getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	/** Gives the user an e-mail on the server (no screen edits it), through the app's own service. */
	private static void setEmail(UserVO u, String email) {
		// Passes the user's current mobile, usercode, username and nickname with empty trailing
		// fields. A later save that keeps this e-mail therefore shows the profile screen sends the
		// stored e-mail back rather than blanking it.
		assertTrue(new UpdateUserInfoService().getResult(u.getMobile(), u.getUsercode(), u.getUsername(),
				u.getNickname(), email, "", "", "", "", "").isSuccess());
	}

	/** Picks a city in the picker the profile screen opened, and hands the pick back to it. */
	private static void pickCity(MyCenterEditActivity edit, int position) {
		// The order matters: the click must come first so there is a started intent to take, and
		// the picker must be built from that exact intent. receiveResult must also get that intent
		// for the result to be routed to the editor's onActivityResult.
		edit.findViewById(R.id.address_txt).performClick();
		Intent toPicker = shadowOf(edit).getNextStartedActivity();
		ActivitySelectCity picker = Robolectric.buildActivity(ActivitySelectCity.class, toPicker).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.list_view);
		// Position 1 yields "上海市" in editProfileIsSavedAndShownAfterReload; the picker must finish
		// with RESULT_OK on an item click, or the asserts below fail.
		list.performItemClick(null, position, position);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		shadowOf(edit).receiveResult(toPicker, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
	}

	@Test
	public void editProfileIsSavedAndShownAfterReload() throws Exception {
		UserVO referrer = TestUtil.newUser("推荐人");
		UserVO user = TestUtil.newUser("旧昵称");
		setEmail(user, "old@example.com");
		TestUtil.login(user.getMobile(), "123456");
		// setup() runs the create-start-resume sequence, so the fields are already filled from the
		// logged-in user before any typing.
		MyCenterEditActivity edit = Robolectric.buildActivity(MyCenterEditActivity.class).setup().get();
		type(edit, R.id.username_edit, "张三");
		type(edit, R.id.nickname_edit, "小张");
		((RadioButton) edit.findViewById(R.id.man_rbt)).setChecked(true);
		type(edit, R.id.reference_edit, referrer.getUsercode());

		// Saving before any address is picked must stop at the "请选择地址" toast, keep the screen open
		// and leave the server nickname at its old value.
		edit.findViewById(R.id.search_txt).performClick();
		assertEquals("请选择地址", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		assertEquals("旧昵称", serverUser(user.getId()).getString("nickname"));

		pickCity(edit, 1);
		assertEquals("上海市", text(edit, R.id.address_txt));
		edit.findViewById(R.id.search_txt).performClick();
		waitFor(edit::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		JSONObject saved = serverUser(user.getId());
		assertEquals("张三", saved.getString("username"));
		assertEquals("小张", saved.getString("nickname"));
		assertEquals("男", saved.getString("sex"));
		assertEquals("上海市", saved.getString("location"));
		assertEquals(referrer.getUsercode(), saved.getString("reference"));
		// The e-mail set through the service survives a save from a screen that has no e-mail
		// field.
		assertEquals("old@example.com", saved.getString("email"));

		// Logging in again reloads the user from the server, so the second editor shows what was
		// stored rather than what was typed.
		TestUtil.login(user.getMobile(), "123456");
		MyCenterEditActivity again = Robolectric.buildActivity(MyCenterEditActivity.class).setup().get();
		assertEquals("张三", text(again, R.id.username_edit));
		assertEquals("小张", text(again, R.id.nickname_edit));
		assertTrue(((RadioButton) again.findViewById(R.id.man_rbt)).isChecked());
		assertEquals("上海市", text(again, R.id.address_txt));
		assertEquals(referrer.getUsercode(), text(again, R.id.reference_edit));
		// Once a referral code is stored, the field comes back disabled.
		assertFalse(again.findViewById(R.id.reference_edit).isEnabled());
	}

	@Test
	public void unknownReferralCodeIsRefused() throws Exception {
		UserVO user = TestUtil.newUser("无效码");
		// No explicit login here; the editor works on whatever session TestUtil.newUser leaves
		// behind.
		MyCenterEditActivity edit = Robolectric.buildActivity(MyCenterEditActivity.class).setup().get();
		pickCity(edit, 0);
		type(edit, R.id.reference_edit, "no-such-code");
		edit.findViewById(R.id.search_txt).performClick();
		// The refusal arrives asynchronously, so the test polls for the "邀请码不存在" toast instead of
		// reading it right after the click.
		waitFor(() -> "邀请码不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(edit.isFinishing());
		assertEquals("", serverUser(user.getId()).getString("reference"));
		// Location is still empty even though a city was picked, so a refused referral code means
		// none of the fields are saved.
		assertEquals("", serverUser(user.getId()).getString("location"));
	}

	@Test
	public void changeAvatar() throws Exception {
		UserVO user = TestUtil.newUser("头像");
		setEmail(user, "me@example.com");
		TestUtil.login(user.getMobile(), "123456");
		MyCenterEditActivity edit = Robolectric.buildActivity(MyCenterEditActivity.class).setup().get();
		pickCity(edit, 0);
		type(edit, R.id.nickname_edit, "新头像");

		edit.findViewById(R.id.modif_head_layout).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		// Position 1 in the sheet's list must start an activity for result with request code 17;
		// the test pins both codes so a change in either breaks it.
		findList(sheet.getWindow().getDecorView()).performItemClick(null, 1, 1);
		ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(17, pick.requestCode);
		// A content URI is handed back as the picked image, which must lead the screen to start a
		// CROP action with request code 51.
		shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(51, crop.requestCode);
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		Bitmap cropped = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		// The cropped 40 by 40 bitmap goes back under the "data" extra; uploading and saving it
		// must end with the editor finishing, since nothing else is clicked.
		shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		waitFor(edit::isFinishing);

		JSONObject saved = serverUser(user.getId());
		String avatar = saved.getString("avatarurl");
		// The stored avatar URL must also be a key under "files", tying the profile entry to an
		// uploaded file.
		assertTrue(new JSONObject(ParkServer.dump()).getJSONObject("files").has(avatar));
		assertEquals(avatar, app().currentUser.getAvatarurl());
		assertEquals("新头像", saved.getString("nickname"));
		assertEquals("me@example.com", saved.getString("email"));
	}

	@Test
	public void bindWeChatAndQq() throws Exception {
		UserVO user = TestUtil.newUser("绑定");
		ActivityController<MyCenterEditActivity> controller = Robolectric.buildActivity(MyCenterEditActivity.class).setup();
		MyCenterEditActivity edit = controller.get();
		assertEquals("绑定", text(edit, R.id.wx_bind_txt));

		// Deriving the code from a fresh mobile keeps it distinct from codes bound elsewhere in
		// the shared server state.
		String code = "wx-bind-" + TestUtil.newMobile();
		WXAPIFactory.answerWithCode(code);
		edit.findViewById(R.id.wx_bind_layout).performClick();
		// The click is expected to start an activity whose intent is then handed to
		// WXEntryActivity, which completes the bind and finishes itself.
		Intent fromWeChat = shadowOf(edit).getNextStartedActivity();
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).setup().get();
		waitFor(entry::isFinishing);
		assertEquals("绑定微信成功", ShadowToast.getTextOfLatestToast());
		// After a successful bind the isBindWx flag is found false.
		assertFalse(app().isBindWx);
		// The label only changes after a pause and resume, so the screen reads the binding state
		// when it resumes, not when the bind completes.
		controller.pause().resume();
		assertEquals("已绑定", text(edit, R.id.wx_bind_txt));

		String token = "qq-bind-" + TestUtil.newMobile();
		Tencent.answerWithToken(token);
		edit.findViewById(R.id.qq_bind_layout).performClick();
		// QQ binding updates the label on the open screen without a resume, so the test polls the
		// text itself.
		waitFor(() -> "已绑定".equals(text(edit, R.id.qq_bind_txt)));
		assertEquals("绑定QQ成功", ShadowToast.getTextOfLatestToast());

		JSONObject saved = serverUser(user.getId());
		assertEquals(app().currentUser.getMmOpenId(), saved.getString("mmopenid"));
		assertEquals(app().currentUser.getQqopenId(), saved.getString("qqopenid"));
		// signing in with the same WeChat / QQ identity now reaches this account
		assertEquals(user.getId(), ((UserVO) new ThrdLoginService().getResult("1", code).getReturnData()).getId());
		// Type "1" goes with the WeChat code and "2" with the QQ token, matching the bindings made
		// above.
		assertEquals(user.getId(), ((UserVO) new ThrdLoginService().getResult("2", token).getReturnData()).getId());
	}

	@Test
	public void weChatOfAnotherAccountIsRefused() throws Exception {
		String code = "wx-taken-" + TestUtil.newMobile();
		// A third-party login with this code first claims it for another account, so binding it to
		// the new user must be refused.
		assertTrue(new ThrdLoginService().getResult("1", code).isSuccess());
		UserVO user = TestUtil.newUser("已占用");
		MyCenterEditActivity edit = Robolectric.buildActivity(MyCenterEditActivity.class).setup().get();
		WXAPIFactory.answerWithCode(code);
		edit.findViewById(R.id.wx_bind_layout).performClick();
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
				shadowOf(edit).getNextStartedActivity()).setup().get();
		waitFor(entry::isFinishing);
		assertEquals("该微信已绑定其他账号", ShadowToast.getTextOfLatestToast());
		// The refused bind leaves mmopenid empty on the server.
		assertEquals("", serverUser(user.getId()).getString("mmopenid"));
	}

	@Test
	public void bindPhoneNumber() throws Exception {
		ResultDataVO login = new ThrdLoginService().getResult("1", "wx-phone-" + TestUtil.newMobile());
		UserVO user = (UserVO) login.getReturnData();
		// The account comes from a WeChat login and has no mobile yet; setting currentUser
		// directly makes the editor open as that user.
		app().currentUser = user;
		ActivityController<MyCenterEditActivity> controller = Robolectric.buildActivity(MyCenterEditActivity.class).setup();
		MyCenterEditActivity edit = controller.get();
		assertEquals("绑定", text(edit, R.id.mobile_bind_txt));

		String mobile = TestUtil.newMobile();
		edit.findViewById(R.id.mobile_bind_layout).performClick();
		Intent toRegist = shadowOf(edit).getNextStartedActivity();
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class, toRegist).setup().get();
		type(regist, R.id.phone_edit, mobile);
		((CheckBox) regist.findViewById(R.id.agree_chk)).setChecked(true);
		regist.findViewById(R.id.confirm_btn).performClick();
		waitFor(regist::isFinishing);
		Intent toStep2 = shadowOf(regist).getNextStartedActivity();
		// Step two must be started with the boolean "from" extra set to true.
		assertTrue(toStep2.getBooleanExtra("from", false));

		RegistStep2Activity wrong = Robolectric.buildActivity(RegistStep2Activity.class, toStep2).setup().get();
		// Building step two issues a code asynchronously, so the test waits until one is stored
		// for the mobile.
		waitFor(() -> !issuedCode(mobile).isEmpty());
		String first = issuedCode(mobile);
		// A code guaranteed to differ from the issued one: if "000000" was issued, "111111" is
		// typed, otherwise "000000".
		type(wrong, R.id.verify_edit, first.equals("000000") ? "111111" : "000000");
		type(wrong, R.id.password_edit, "bindpass1");
		wrong.findViewById(R.id.bt_next).performClick();
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong code must leave the account without a mobile.
		assertEquals("", serverUser(user.getId()).getString("mobile"));

		RegistStep2Activity step2 = Robolectric.buildActivity(RegistStep2Activity.class, toStep2).setup().get();
		// A second step-two screen issues a new code; waiting until it differs from the first
		// ensures the typed code is the current one.
		waitFor(() -> !issuedCode(mobile).equals(first));
		type(step2, R.id.verify_edit, issuedCode(mobile));
		type(step2, R.id.password_edit, "bindpass1");
		step2.findViewById(R.id.bt_next).performClick();
		waitFor(step2::isFinishing);
		assertEquals("绑定手机成功", ShadowToast.getTextOfLatestToast());
		assertEquals(mobile, app().currentUser.getMobile());
		controller.pause().resume();
		assertEquals("已绑定", text(edit, R.id.mobile_bind_txt));

		// The bound mobile and the password set during binding now log in to the same account.
		UserVO byPhone = (UserVO) new LoginService().getResult(mobile, "bindpass1", "0").getReturnData();
		assertEquals(user.getId(), byPhone.getId());
	}

	@Test
	public void logOutFromSettings() throws Exception {
		String mobile = TestUtil.register("out12345", "退出");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.mobile_edit, mobile);
		type(login, R.id.password_edit, "out12345");
		login.findViewById(R.id.bt_login).performClick();
		waitFor(login::isFinishing);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// A successful login through the screen turns on the auto_login preference, which log-out
		// must clear.
		assertTrue(sp.getBoolean("auto_login", false));

		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.exit_txt).getVisibility());
		// Earlier broadcasts are cleared so that the login_action check below only sees what
		// log-out sent.
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		settings.findViewById(R.id.exit_txt).performClick();
		// Log-out works synchronously: right after the click the screen is finishing, the user and
		// sign are cleared and auto_login is false.
		assertTrue(settings.isFinishing());
		assertNull(app().currentUser);
		assertEquals("", app().sign);
		assertFalse(sp.getBoolean("auto_login", true));
		boolean redraw = false;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			redraw |= "com.mirito.android.login_action".equals(i.getAction());
		}
		assertTrue(redraw);

		// a later start keeps the saved name but does not log in by itself
		RuntimeEnvironment.getApplication().getSharedPreferences("showWelcomm", Context.MODE_PRIVATE).edit()
				.putInt("shownumc", 1).commit();
		// Builds MainActivity after storing shownumc as 1 in the showWelcomm preferences.
		Robolectric.buildActivity(MainActivity.class).setup();
		// Idles the main looper ten times with 20 ms sleeps, giving startup work about 200 ms to
		// post back. The null currentUser check then shows no automatic login happened, rather
		// than that startup had not run yet.
		for (int i = 0; i < 10; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// The saved username survives log-out even though auto_login is off.
		assertEquals(mobile, sp.getString("username", ""));
		assertNull(app().currentUser);

		// logged out, settings offers no log-out
		SettingActivity loggedOut = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(View.GONE, loggedOut.findViewById(R.id.exit_txt).getVisibility());
	}

	@Test
	public void sendFeedback() throws Exception {
		UserVO user = TestUtil.newUser("反馈");
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.rl_feedback).performClick();
		Intent toFeedback = shadowOf(settings).getNextStartedActivity();
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, toFeedback).setup().get();

		feedback.findViewById(R.id.search_txt).performClick();
		// An empty submission stops at the "请填写内容" toast and keeps the screen open.
		assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());

		type(feedback, R.id.et_feedback, "希望增加夜间模式");
		feedback.findViewById(R.id.search_txt).performClick();
		waitFor(feedback::isFinishing);
		assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
		JSONObject all = new JSONObject(ParkServer.dump()).getJSONObject("feedbacks");
		int mine = 0;
		// Scans every feedback entry and counts only this user's. Exactly one must exist, which
		// also shows the empty attempt was never sent.
		for (java.util.Iterator<String> it = all.keys(); it.hasNext(); ) {
			JSONObject f = all.getJSONObject(it.next());
			if (user.getId().equals(f.getString("user"))) {
				mine++;
				assertEquals("希望增加夜间模式", f.getString("content"));
			}
		}
		assertEquals(1, mine);
	}
}
