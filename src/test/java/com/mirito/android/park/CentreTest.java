/*
 * Robolectric tests of the personal-centre tab and the screens it opens: wallet, top-up,
 * withdrawal, points, invitations and messages. Each test builds its own accounts through TestUtil
 * and the app's service classes, drives activities by clicking views, and uses waitFor to poll
 * until asynchronous loads land. Results are checked both on screen and in the server state that
 * ParkServer.dump() returns as JSON. The helpers keep no state of their own. The acting account is
 * whichever one TestUtil last registered, created or logged in, so the order of those calls
 * decides who the services and screens act for.
 */
package com.mirito.android.park;

import static com.mirito.android.park.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.mirito.android.park.activity.BottomTabActivity;
import com.mirito.android.park.activity.loginRegist.LoginActivity;
import com.mirito.android.park.activity.loginRegist.RegistActivity;
import com.mirito.android.park.activity.personCenter.AddSkillActivity;
import com.mirito.android.park.activity.personCenter.ChargeActivity;
import com.mirito.android.park.activity.personCenter.CommentDetailActivity;
import com.mirito.android.park.activity.personCenter.InviteFriendActivity;
import com.mirito.android.park.activity.personCenter.MyCenterEditActivity;
import com.mirito.android.park.activity.personCenter.MyDraftActivity;
import com.mirito.android.park.activity.personCenter.MyFocusUserActivity;
import com.mirito.android.park.activity.personCenter.MyGiveOrderActivity;
import com.mirito.android.park.activity.personCenter.MyInviteActivity;
import com.mirito.android.park.activity.personCenter.MyMessageActivity;
import com.mirito.android.park.activity.personCenter.MyScoreActivity;
import com.mirito.android.park.activity.personCenter.MyWantOrderActivity;
import com.mirito.android.park.activity.personCenter.MyWarlletActivity;
import com.mirito.android.park.activity.personCenter.PersonDetailActivity;
import com.mirito.android.park.activity.personCenter.ServiceDetailActivity;
import com.mirito.android.park.activity.personCenter.SettingActivity;
import com.mirito.android.park.activity.personCenter.WebviewActivity;
import com.mirito.android.park.activity.personCenter.WithdrawCashActivity;
import com.mirito.android.park.entity.UserVO;
import com.mirito.android.park.fragment.MyCenterFragment;
import com.mirito.android.park.service.ChargeWarlletService;
import com.mirito.android.park.service.DaySigninService;
import com.mirito.android.park.service.FocusUserService;
import com.mirito.android.park.service.GetVerfCodeService;
import com.mirito.android.park.service.PayService;
import com.mirito.android.park.service.RegistService;
import com.mirito.android.park.service.SendMessageService;
import com.mirito.android.park.service.SetMsgReadService;
import com.mirito.android.park.service.WithdrawalsService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ParkServer;

/**
 * Every test makes fresh users, and the server lookups below filter by user id, so counts such as
 * charges() and readMessages() see only the current test's data.
 */
@RunWith(ParkTestRunner.class)
public class CentreTest {

	/**
	 * The shared application singleton; tests read and reset its needFreshJiaoyi flag, which stays
	 * set across activities built later in the same test.
	 */
	private static BaseApplication app() {
		return BaseApplication.getInstance();
	}

	/**
	 * Parses the whole server dump on every call, so each read reflects the latest server state;
	 * getJSONObject throws if the id is not among the users.
	 */
	private static JSONObject user(String id) throws Exception {
		return new JSONObject(ParkServer.dump()).getJSONObject("users").getJSONObject(id);
	}

	/**
	 * The balance is compared as text, in the server's own format, so "70" and "70.00" would not
	 * match here.
	 */
	private static String wallet(String id) throws Exception {
		return user(id).getString("wallet");
	}

	/**
	 * Throws ClassCastException if the id names a view that is not a TextView; the row overload
	 * below does the same for adapter rows.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the text directly, with no key events, which is enough for screens that read the field
	 * when a button is clicked.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Row i of a plain ListView's adapter, or null while nothing is loaded. */
	private static View row(ListView list, int i) {
		// Passing a null convertView builds a fresh row from the current data each time, so tests
		// fetch rows again after a reload instead of keeping old ones.
		ListAdapter adapter = list.getAdapter();
		// Guarding on the count lets callers ask for a row that has not loaded yet: with 2 rows,
		// index 2 gives null rather than an exception.
		return adapter == null || adapter.getCount() <= i ? null : adapter.getView(i, null, list);
	}

	/**
	 * Returning 0 before any adapter is set lets waitFor poll safely before the first load
	 * finishes.
	 */
	private static int count(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	private static String started(Activity a) {
		// getNextStartedActivity removes the intent it returns from the shadow's queue, so each
		// call after a click sees only the activity that click started, and null if it started
		// none.
		Intent next = shadowOf(a).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	private static boolean toasted(String text) {
		// Only the newest toast counts, so a later toast hides an earlier one; a null latest toast
		// gives false.
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	/** How many top-up orders the server has for the user. */
	private static int charges(String userId) throws Exception {
		// optJSONObject gives null before any top-up order exists, and the loop then walks the
		// keys of an empty object.
		JSONObject charges = new JSONObject(ParkServer.dump()).optJSONObject("charges");
		int n = 0;
		for (Iterator<String> it = charges == null ? new JSONObject().keys() : charges.keys(); it.hasNext(); ) {
			// Reached only when charges is non-null, because the empty iterator never yields a
			// key; one failed payment attempt already counts as an order, as topUpThroughAlipay
			// shows.
			n += charges.getJSONObject(it.next()).getString("user").equals(userId) ? 1 : 0;
		}
		return n;
	}

	/** The contents of the user's messages marked read on the server. */
	private static String readMessages(String userId) throws Exception {
		// getJSONObject throws if the dump has no messages section, so this is only called after
		// messages have been sent.
		JSONObject messages = new JSONObject(ParkServer.dump()).getJSONObject("messages");
		List<String> read = new ArrayList<String>();
		for (Iterator<String> it = messages.keys(); it.hasNext(); ) {
			JSONObject msg = messages.getJSONObject(it.next());
			// Only messages to this user whose read flag is exactly 1 count; one read message
			// prints as a one-element list such as "[content]".
			if (msg.getString("receiver").equals(userId) && msg.getInt("read") == 1) {
				read.add(msg.getString("content"));
			}
		}
		return read.toString();
	}

	/** Tops up the current user's wallet: the server's order, paid through the payment stand-in. */
	private static void topUp(String fee) {
		// The order is made for whoever is logged in, so the wallet credited is that user's.
		String order = new ChargeWarlletService().getResult(fee).getOrderInfo();
		// Without this call, paying fails, as the first confirm in topUpThroughAlipay shows;
		// answerPaid makes the next payment succeed.
		PayTask.answerPaid();
		// The payment result string must contain the shown status code before the top-up is
		// counted as done.
		assertTrue(new PayTask(null).pay(order).contains("{9000}"));
	}

	/** Registers a user with the given referrer's code (not logged in). */
	private static void registerInvited(String referrerCode, String nickname) {
		String mobile = TestUtil.newMobile();
		// The verification code comes back in the service's return string, so registration needs
		// no code from outside.
		String code = new GetVerfCodeService().getResult(mobile).getReturnStr();
		assertTrue(new RegistService().getResult(mobile, code, nickname, "123456", "123456", nickname, referrerCode, "")
				.isSuccess());
	}

	private static ActivityController<BottomTabActivity> centreTab() {
		// Index 4 opens the tab whose mycenter_* views the tests check; setup() runs create,
		// start, resume and makes the activity visible.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BottomTabActivity.class).putExtra("index", 4);
		return Robolectric.buildActivity(BottomTabActivity.class, intent).setup();
	}

	@Test
	public void centreTabLoggedOutThenLoggedIn() throws Exception {
		// Nothing has logged in yet in this test, so the tab shows its logged-out layout.
		ActivityController<BottomTabActivity> controller = centreTab();
		BottomTabActivity tab = controller.get();
		assertEquals(View.VISIBLE, tab.findViewById(R.id.mycenter_login_txt).getVisibility());
		assertEquals(View.GONE, tab.findViewById(R.id.mycenter_account_data_layout).getVisibility());
		// The header's search_txt button changes role with login state: it opens registration here
		// and performs the daily sign-in once logged in.
		assertEquals("注册", text(tab, R.id.search_txt));
		tab.findViewById(R.id.search_txt).performClick();
		assertEquals(RegistActivity.class.getName(), started(tab));
		// Order matters: entries[i] is paired with screens[i] below, so a new entry must be added
		// to both arrays at the same index.
		int[] entries = { R.id.mycenter_account_layout, R.id.sign_layout, R.id.invite_layout, R.id.mycenter_myorder_layout,
				R.id.mycenter_myorder2_layout, R.id.my_warllet_layout, R.id.mycenter_score_layout, R.id.my_invite_layout,
				R.id.my_guanzhu_layout, R.id.mycenter_comment_layout, R.id.mycenter_message_layout,
				R.id.mycenter_colloct_layout };
		for (int id : entries) {
			tab.findViewById(id).performClick();
			// Each click is checked right away, because started() removes the intent it reads.
			assertEquals(LoginActivity.class.getName(), started(tab));
		}
		// Settings are the one entry reachable without logging in.
		tab.findViewById(R.id.setting_layout).performClick();
		assertEquals(SettingActivity.class.getName(), started(tab));

		String mobile = TestUtil.register("123456", "中心");
		UserVO me = TestUtil.login(mobile, "123456");
		registerInvited(me.getUsercode(), "受邀");
		// newUser leaves the writer logged in, so the 100 messages below are sent from the writer
		// to this test's main user.
		UserVO writer = TestUtil.newUser("来信");
		for (int i = 0; i < 100; i++) {
			assertTrue(new SendMessageService().getResult("你好" + i, me.getId()).isSuccess());
		}
		// Logs the main user in again so the follow below, and the tab's reload, act for that
		// user.
		TestUtil.login(mobile, "123456");
		assertTrue(new FocusUserService().getResult(writer.getId()).isSuccess());
		// The broadcast makes the fragment reload for the new login; until it arrives the tab
		// keeps its logged-out layout.
		tab.sendBroadcast(new Intent(MyCenterFragment.MODIF_LOGIN_ACTION));
		// 100 unread messages exceed the two-digit display, so the badge shows the capped text
		// instead of the number.
		waitFor(() -> "99+".equals(text(tab, R.id.mycenter_message_num)));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.mycenter_account_data_layout).getVisibility());
		assertEquals(View.GONE, tab.findViewById(R.id.mycenter_login_txt).getVisibility());
		assertEquals(me.getUsername(), text(tab, R.id.username_txt));
		assertEquals(me.getUsercode(), text(tab, R.id.user_code_txt));
		assertEquals("签到", text(tab, R.id.search_txt));

		// A pause/resume cycle reloads the invite and follow counts; each is 1, from one invited
		// registration and one followed user.
		controller.pause().resume();
		waitFor(() -> "( 1 )".equals(text(tab, R.id.invite_num_txt)));
		waitFor(() -> "( 1 )".equals(text(tab, R.id.guanzhu_num_txt)));

		Class<?>[] screens = { MyCenterEditActivity.class, AddSkillActivity.class, InviteFriendActivity.class,
				MyWantOrderActivity.class, MyGiveOrderActivity.class, MyWarlletActivity.class, MyScoreActivity.class,
				MyInviteActivity.class, MyFocusUserActivity.class, CommentDetailActivity.class, MyMessageActivity.class,
				MyDraftActivity.class };
		for (int i = 0; i < entries.length; i++) {
			// Now logged in, entries[i] opens screens[i] instead of the login screen.
			tab.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), started(tab));
		}
	}

	@Test
	public void dailySignInOncePerDay() throws Exception {
		UserVO me = TestUtil.newUser("签到");
		BottomTabActivity tab = centreTab().get();
		// Logged in, the header button signs in for the day.
		tab.findViewById(R.id.search_txt).performClick();
		waitFor(() -> toasted("签到成功!积分 +1"));
		// One sign-in adds exactly 1 to the user's vantage field on the server.
		assertEquals(1, user(me.getId()).getInt("vantage"));

		tab.findViewById(R.id.search_txt).performClick();
		// A second sign-in on the same day is refused with a toast and awards nothing.
		waitFor(() -> toasted("今天已经签到过了，明天再来吧"));
		assertEquals(1, user(me.getId()).getInt("vantage"));
	}

	@Test
	public void walletBalanceAndHistoryByTab() throws Exception {
		UserVO me = TestUtil.newUser("钱包");
		// 100 topped up, then 30 withdrawn, leaves a balance of 70 with two history entries.
		topUp("100");
		assertTrue(new WithdrawalsService().getResult("30", "wallet@example.com", "钱包").isSuccess());
		MyWarlletActivity w = Robolectric.buildActivity(MyWarlletActivity.class).setup().get();
		ListView list = (ListView) w.findViewById(R.id.list_view);
		// The first tab lists both entries; count alone is the signal that loading has finished.
		waitFor(() -> count(list) == 2);
		assertEquals("70", text(w, R.id.account_txt));

		// The centre tab keeps only the top-up row, and amounts show with two decimals and a sign.
		w.findViewById(R.id.tab_center_txt).performClick();
		waitFor(() -> count(list) == 1);
		assertEquals("+100.00", text(row(list, 0), R.id.tv_accountchange));
		assertEquals("充值", text(row(list, 0), R.id.knb_name_txt));

		w.findViewById(R.id.tab2_txt).performClick();
		// The previous tab also had one row, so waiting on the count alone could pass before the
		// switch; the row label is checked as well.
		waitFor(() -> count(list) == 1 && "提现".equals(text(row(list, 0), R.id.knb_name_txt)));
		assertEquals("-30.00", text(row(list, 0), R.id.tv_accountchange));

		w.findViewById(R.id.recharge_txt).performClick();
		assertEquals(ChargeActivity.class.getName(), started(w));
		w.findViewById(R.id.tixian_txt).performClick();
		Intent withdraw = shadowOf(w).getNextStartedActivity();
		assertEquals(WithdrawCashActivity.class.getName(), withdraw.getComponent().getClassName());
		// The balance text travels to the withdrawal screen in the extra named acount.
		assertEquals("70", withdraw.getStringExtra("acount"));
	}

	@Test
	public void walletReloadAfterTopUpKeepsSelectedTab() throws Exception {
		TestUtil.newUser("收入");
		topUp("50");
		assertTrue(new WithdrawalsService().getResult("20", "a@example.com", "收入").isSuccess());
		ActivityController<MyWarlletActivity> controller = Robolectric.buildActivity(MyWarlletActivity.class).setup();
		MyWarlletActivity w = controller.get();
		ListView list = (ListView) w.findViewById(R.id.list_view);
		// Both the top-up and the withdrawal are listed before the income tab is picked.
		waitFor(() -> count(list) == 2);
		w.findViewById(R.id.tab_center_txt).performClick();
		waitFor(() -> count(list) == 1);

		controller.pause();
		// Topping up while paused gives a balance of 50 - 20 + 10 = 40.
		topUp("10");
		// Setting the flag is what makes resume reload the wallet; without it the screen would
		// keep its old data.
		app().needFreshJiaoyi = true;
		controller.resume();
		waitFor(() -> "40".equals(text(w, R.id.account_txt)));
		// The reload keeps the income tab selected, so only the two top-ups appear, newest first:
		// +10 above +50.
		assertEquals(2, count(list));
		assertEquals("+10.00", text(row(list, 0), R.id.tv_accountchange));
		assertEquals("+50.00", text(row(list, 1), R.id.tv_accountchange));
	}

	@Test
	public void topUpThroughAlipay() throws Exception {
		UserVO me = TestUtil.newUser("充值");
		ChargeActivity c = Robolectric.buildActivity(ChargeActivity.class).setup().get();
		// With the amount empty, the screen shows a toast and places no order, so the server's
		// charge count stays 0.
		c.findViewById(R.id.confirm_order).performClick();
		assertTrue(toasted("还没填写充值金额"));
		assertEquals(0, charges(me.getId()));

		// The preset button fills the amount field with 100.
		c.findViewById(R.id.yuan100_txt).performClick();
		assertEquals("100", text(c, R.id.account_edit));
		c.findViewById(R.id.confirm_order).performClick();
		// No successful payment has been set up, so the payment fails; the order exists on the
		// server, the screen stays open and the wallet is still 0.
		waitFor(() -> toasted("支付失败"));
		assertEquals(1, charges(me.getId()));
		assertFalse(c.isFinishing());
		assertEquals("0", wallet(me.getId()));

		// Arms the next payment to succeed, so the same screen's second confirm completes the
		// top-up.
		PayTask.answerPaid();
		c.findViewById(R.id.confirm_order).performClick();
		waitFor(c::isFinishing);
		// The success toast is shown before the screen finishes, so after the wait it is already
		// the latest toast.
		assertTrue(toasted("支付成功"));
		// The flag is what makes the wallet screen reload when it resumes.
		assertTrue(app().needFreshJiaoyi);
		assertEquals("100", wallet(me.getId()));
	}

	@Test
	public void topUpOfZeroIsRefusedByServer() throws Exception {
		UserVO me = TestUtil.newUser("零元");
		ChargeActivity c = Robolectric.buildActivity(ChargeActivity.class).setup().get();
		// The app accepts 0 and sends it; the refusal toast comes from the server's reply.
		type(c, R.id.account_edit, "0");
		c.findViewById(R.id.confirm_order).performClick();
		waitFor(() -> toasted("请输入正确的金额"));
		assertFalse(c.isFinishing());
		assertEquals("0", wallet(me.getId()));
	}

	@Test
	public void withdrawToAlipay() throws Exception {
		UserVO me = TestUtil.newUser("提现");
		topUp("100");
		// The screen shows the acount extra with a currency sign, as passed in, before anything
		// loads.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WithdrawCashActivity.class).putExtra("acount", "100");
		WithdrawCashActivity first = Robolectric.buildActivity(WithdrawCashActivity.class, intent).setup().get();
		assertEquals("￥100", text(first, R.id.account_txt));
		type(first, R.id.zhifubao_id_edit, "tixian@example.com");
		type(first, R.id.zhifubao_name_edit, "张三");
		type(first, R.id.quata_edit, "30");
		first.findViewById(R.id.submit_btn).performClick();
		// A successful request finishes the screen, sets the wallet-reload flag and takes 30 off
		// the balance, leaving 70.
		waitFor(first::isFinishing);
		assertTrue(toasted("申请成功"));
		assertTrue(app().needFreshJiaoyi);
		assertEquals("70", wallet(me.getId()));

		// Cleared so that the failed request below can show it does not set the flag again.
		app().needFreshJiaoyi = false;
		intent.putExtra("acount", "70");
		WithdrawCashActivity again = Robolectric.buildActivity(WithdrawCashActivity.class, intent).setup().get();
		// The payout account and name are filled in from the server after the screen opens, hence
		// the wait.
		waitFor(() -> "tixian@example.com".equals(text(again, R.id.zhifubao_id_edit)));
		assertEquals("张三", text(again, R.id.zhifubao_name_edit));
		type(again, R.id.quata_edit, "100");
		again.findViewById(R.id.submit_btn).performClick();
		// Asking for 100 out of 70 is refused with a toast; the screen stays open and the balance
		// is unchanged.
		waitFor(() -> toasted("余额不足"));
		assertFalse(again.isFinishing());
		assertFalse(app().needFreshJiaoyi);
		assertEquals("70", wallet(me.getId()));
	}

	@Test
	public void pointsHistoryAndTotals() throws Exception {
		TestUtil.newUser("积分");
		// One sign-in before the screen opens gives exactly one points entry.
		assertTrue(new DaySigninService().getResult().isSuccess());
		MyScoreActivity s = Robolectric.buildActivity(MyScoreActivity.class).setup().get();
		ListView list = (ListView) s.findViewById(R.id.list_view);
		// The total and the history load separately, so the wait covers both.
		waitFor(() -> count(list) == 1 && "1".equals(text(s, R.id.total_txt)));
		assertEquals("每日签到", text(row(list, 0), R.id.name_txt));
		assertEquals("+1", text(row(list, 0), R.id.score_txt));
		// A sign-in today counts toward the week and the day totals alike, so all three show 1.
		assertEquals("1", text(s, R.id.week_txt));
		assertEquals("1", text(s, R.id.day_txt));

		s.findViewById(R.id.search_txt).performClick();
		// The header button opens the rules page in a web view, with its title passed as an extra.
		Intent rules = shadowOf(s).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), rules.getComponent().getClassName());
		assertEquals("积分规则", rules.getStringExtra("title"));
	}

	@Test
	public void invitedUsersAndInviteCode() throws Exception {
		UserVO me = TestUtil.newUser("邀请人");
		// Both registrations use this user's code, so both count as this user's invitations.
		registerInvited(me.getUsercode(), "好友甲");
		registerInvited(me.getUsercode(), "好友乙");
		MyInviteActivity invites = Robolectric.buildActivity(MyInviteActivity.class).setup().get();
		ListView list = (ListView) invites.findViewById(R.id.list_view);
		waitFor(() -> count(list) == 2);
		assertEquals("2", text(invites, R.id.total_txt));
		assertEquals("2", text(invites, R.id.week_txt));
		assertEquals("2", text(invites, R.id.day_txt));
		// Which invitee is listed first is not fixed, so the check below accepts either nickname.
		list.performItemClick(null, 0, 0);
		Intent person = shadowOf(invites).getNextStartedActivity();
		assertEquals(PersonDetailActivity.class.getName(), person.getComponent().getClassName());
		// The profile screen receives the whole UserVO as a serializable extra.
		String nickname = ((UserVO) person.getSerializableExtra("user")).getNickname();
		assertTrue(nickname.equals("好友甲") || nickname.equals("好友乙"));

		invites.findViewById(R.id.search_txt).performClick();
		Intent inviteIntent = shadowOf(invites).getNextStartedActivity();
		assertEquals(InviteFriendActivity.class.getName(), inviteIntent.getComponent().getClassName());
		InviteFriendActivity invite = Robolectric.buildActivity(InviteFriendActivity.class, inviteIntent).setup().get();
		assertEquals(me.getUsercode(), text(invite, R.id.invite_code_txt));
		// Sharing wraps the real share intent in a chooser; its text carries the user's invite
		// code.
		invite.findViewById(R.id.share_txt).performClick();
		Intent chooser = shadowOf(invite).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(me.getUsercode()));
	}

	@Test
	public void privateMessagesLoadMoreAndMarkRead() throws Exception {
		String mobile = TestUtil.register("123456", "收信");
		UserVO me = TestUtil.login(mobile, "123456");
		TestUtil.newUser("写信");
		// Sent by the second user while logged in, so all twelve go to the first user.
		for (int i = 1; i <= 12; i++) {
			assertTrue(new SendMessageService().getResult("第" + i + "封", me.getId()).isSuccess());
		}
		// Logs the receiver in again so the message screen loads that user's mailbox.
		TestUtil.login(mobile, "123456");
		MyMessageActivity m = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
		ListView list = (ListView) m.findViewById(R.id.listview);
		// rows of the header-wrapped adapter: header, messages, footer
		waitFor(() -> count(list) == 12);
		// Row 1 holds the newest message, the twelfth sent, which is still unread.
		assertEquals("第12封", text(row(list, 1), R.id.content_txt));
		assertEquals("未读", text(row(list, 1), R.id.read_txt));
		// The footer row's first child is the load-more control, visible while more messages
		// remain.
		View footer = ((ViewGroup) row(list, 11)).getChildAt(0);
		assertEquals(View.VISIBLE, footer.getVisibility());
		footer.performClick();
		// Loading more adds the remaining 2 messages: 1 + 12 + 1 = 14 rows, with the oldest at row
		// 12.
		waitFor(() -> count(list) == 14);
		assertEquals("第1封", text(row(list, 12), R.id.content_txt));
		// After the last page the load-more control is hidden.
		assertEquals(View.GONE, ((ViewGroup) row(list, 13)).getChildAt(0).getVisibility());

		// Opening a message marks only that one read on the server; the row next to it stays
		// unread.
		list.performItemClick(null, 1, 0);
		waitFor(() -> readMessages(me.getId()).equals("[第12封]"));
		assertEquals("已读", text(row(list, 1), R.id.read_txt));
		assertEquals("未读", text(row(list, 2), R.id.read_txt));
		// Marking an unknown message id as read fails on the server.
		assertFalse(new SetMsgReadService().getResult("no-such-message").isSuccess());
	}

	@Test
	public void messagesOpenTheirOrderOrSenderAndSystemTabLoadsMore() throws Exception {
		String mobile = TestUtil.register("123456", "店主");
		UserVO me = TestUtil.login(mobile, "123456");
		// Each top-up creates one system message for the acting user: eleven in all, one more than
		// a page holds.
		for (int i = 0; i < 11; i++) {
			topUp("1");
		}
		UserVO buyer = TestUtil.newUser("顾客");
		// This top-up is the buyer's own, so it adds nothing to the first user's messages.
		topUp("20");
		assertTrue(new FocusUserService().getResult(me.getId()).isSuccess());
		// Paying the first user for a service sends them a private message tied to the new order.
		String questId = new PayService().getResult("", me.getId(), "20", "修水管").getQuestId();
		TestUtil.login(mobile, "123456");

		MyMessageActivity m = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
		ListView privates = (ListView) m.findViewById(R.id.listview);
		// Four rows: header, the order message, the message from the follow, and the footer.
		waitFor(() -> count(privates) == 4);
		// A message tied to an order opens that order's detail, with its id in the questId extra.
		privates.performItemClick(null, 1, 0);
		Intent order = shadowOf(m).getNextStartedActivity();
		assertEquals(ServiceDetailActivity.class.getName(), order.getComponent().getClassName());
		assertEquals(questId, order.getStringExtra("questId"));
		// Any other private message opens the sender's profile, with the sender's id as userId.
		privates.performItemClick(null, 2, 0);
		Intent sender = shadowOf(m).getNextStartedActivity();
		assertEquals(PersonDetailActivity.class.getName(), sender.getComponent().getClassName());
		assertEquals(buyer.getId(), sender.getStringExtra("userId"));

		m.findViewById(R.id.tab2_txt).performClick();
		ListView system = (ListView) m.findViewById(R.id.listview2);
		// The system tab has its own list; 12 rows mean header, the first 10 top-up messages and
		// footer.
		waitFor(() -> count(system) == 12);
		assertEquals(View.VISIBLE, system.getVisibility());
		assertEquals("充值成功：1元已存入钱包", text(row(system, 1), R.id.content_txt));
		((ViewGroup) row(system, 11)).getChildAt(0).performClick();
		// Loading more brings the eleventh message: 1 + 11 + 1 = 13 rows, and the load-more
		// control hides.
		waitFor(() -> count(system) == 13);
		assertEquals(View.GONE, ((ViewGroup) row(system, 12)).getChildAt(0).getVisibility());

		// Row 11 is the message loaded last; marking it read leaves row 10 unread.
		system.performItemClick(null, 11, 0);
		waitFor(() -> readMessages(me.getId()).contains("充值成功"));
		assertEquals("已读", text(row(system, 11), R.id.read_txt));
		assertEquals("未读", text(row(system, 10), R.id.read_txt));

		// switching to the system tab before the private messages arrive keeps each list to its own tab
		ActivityController<MyMessageActivity> opening = Robolectric.buildActivity(MyMessageActivity.class).create();
		// create() alone leaves the screen before start and resume, with its first loads not yet
		// shown.
		MyMessageActivity quick = opening.get();
		// Cancels the newest dialog, the one shown while creating, so the tab can be switched at
		// once.
		ShadowDialog.getLatestDialog().cancel();
		quick.findViewById(R.id.tab2_txt).performClick();
		opening.start().resume().visible();
		ListView quickSystem = (ListView) quick.findViewById(R.id.listview2);
		// The system list gets its 12 rows even though the tab was switched first, and the private
		// list keeps its own 4.
		waitFor(() -> count(quickSystem) == 12);
		quick.findViewById(R.id.tab1_txt).performClick();
		assertEquals(4, count((ListView) quick.findViewById(R.id.listview)));
	}
}
