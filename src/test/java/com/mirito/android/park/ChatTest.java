/*
 * Robolectric tests of the chat screen and the order buttons in its title bar. Users are made
 * through TestUtil and logged in both to the app and to the chat service by chatAs. Whoever was
 * passed last to chatAs or newChatUser sends what send() types and sees the screens built
 * afterwards, so tests swap sides by calling chatAs again. Screens that return a result, such as
 * the context menu, the order editor and the pickers, are built from the started intent, and their
 * result is fed back to the chat with receiveResult. Server state is read from ParkServer.dump()
 * or changed directly by fund().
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
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.ui.ChatActivity;
import com.easemob.chatuidemo.ui.ContextMenuActivity;
import com.easemob.chatuidemo.ui.ImageGridActivity;
import com.easemob.chatuidemo.ui.VideoCallActivity;
import com.easemob.chatuidemo.ui.VoiceCallActivity;
import com.easemob.chatuidemo.utils.EMLoginUtil;
import com.easemob.chatuidemo.widget.ChatRowVoiceCall;
import com.mirito.android.park.activity.ConfirmPayActivity;
import com.mirito.android.park.activity.EditConfirmPayActivity;
import com.mirito.android.park.activity.personCenter.MyFocusUserActivity;
import com.mirito.android.park.activity.personCenter.MyWantOrderActivity;
import com.mirito.android.park.activity.personCenter.PersonDetailActivity;
import com.mirito.android.park.activity.personCenter.ServiceCommentActivity;
import com.mirito.android.park.entity.ResultDataVO;
import com.mirito.android.park.entity.UserVO;
import com.mirito.android.park.service.AddRequestService;
import com.mirito.android.park.service.GradBillService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import standin.Ledger;
import standin.ParkServer;
import standin.Store;
import standin.Users;

/**
 * Tests use only the logins they set up, so each one stands on its own.
 */
@RunWith(ParkTestRunner.class)
public class ChatTest {

	/** A new user, logged in to the app and to the chat service, as the login screens do. */
	private static UserVO newChatUser(String nickname) {
		return chatAs(TestUtil.newUser(nickname));
	}

	/** Makes the (registered, password 123456) user the logged-in one, in the app and in the chat service. */
	private static UserVO chatAs(UserVO user) {
		// Logging in again returns a UserVO carrying the chat credentials, which a UserVO from
		// registration may not; callers should use the returned value.
		UserVO u = TestUtil.login(user.getMobile(), "123456");
		// Connects to the chat service as well; without it sends and calls are refused, as
		// callsAreRefusedWhenNotConnected shows by logging out.
		EMLoginUtil.autoLogin(RuntimeEnvironment.getApplication(), u.getEasemobId(), u.getEasemobPwd(), "");
		return u;
	}

	/** Opens the chat with the partner as PersonDetailActivity does (user may be left out). */
	private static ActivityController<ChatActivity> openChat(UserVO partner, boolean passUser, String extraKey,
			String extraValue) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
		// The chat is keyed by the partner's chat id, not the app's user id.
		i.putExtra("userId", partner.getEasemobId());
		// With the UserVO left out, the screen has to look the name up on the server, which
		// chatWithAPersonShowsOnBothSides waits for.
		if (passUser) {
			i.putExtra("user", partner);
		}
		// Used for questId, which ties the chat to an order and brings up the order buttons.
		if (extraKey != null) {
			i.putExtra(extraKey, extraValue);
		}
		return Robolectric.buildActivity(ChatActivity.class, i).setup();
	}

	private static String title(Activity chat) {
		return ((TextView) chat.findViewById(R.id.title)).getText().toString();
	}

	private static void send(Activity chat, String text) {
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
		chat.findViewById(R.id.btn_send).performClick();
	}

	private static ListAdapter messages(Activity chat) {
		// The adapter's items are EMMessage objects, as the cast on the receiving side shows.
		return ((ListView) chat.findViewById(R.id.list)).getAdapter();
	}

	/** The row of message i as the list draws it. */
	private static View row(Activity chat, int i) {
		ListView list = (ListView) chat.findViewById(R.id.list);
		// Builds a fresh row view for the message's current data; this fails if the list has no
		// adapter yet.
		return list.getAdapter().getView(i, null, list);
	}

	/** The texts the message rows show. */
	private static List<String> rowTexts(Activity chat) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < messages(chat).getCount(); i++) {
			// Call-record rows also carry tv_chatcontent, so the voice-call row can be read the
			// same way.
			texts.add(((TextView) row(chat, i).findViewById(R.id.tv_chatcontent)).getText().toString());
		}
		return texts;
	}

	/** Opens the input bar's "+" panel and taps the item with that name. */
	private static void extendMenuItem(Activity chat, String name) {
		// The extend panel is filled when opened, so items are searched only after this click.
		chat.findViewById(R.id.btn_more).performClick();
		ViewGroup menu = (ViewGroup) chat.findViewById(R.id.extend_menu);
		for (int i = 0; i < menu.getChildCount(); i++) {
			View item = menu.getChildAt(i);
			// Items are matched by their exact label; the AssertionError below names a missing
			// label instead of failing later.
			if (name.equals(((TextView) item.findViewById(R.id.text)).getText().toString())) {
				item.performClick();
				return;
			}
		}
		throw new AssertionError("no menu item " + name);
	}

	/** Long-presses message i, picks the menu entry, and hands the menu's result back to the chat. */
	private static void contextMenu(Activity chat, int i, String entry) {
		// A long press on the bubble, not the row, starts the menu screen for a result.
		row(chat, i).findViewById(R.id.bubble).performLongClick();
		Intent menuIntent = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(ContextMenuActivity.class.getName(), menuIntent.getComponent().getClassName());
		ContextMenuActivity menu = Robolectric.buildActivity(ContextMenuActivity.class, menuIntent).setup().get();
		ListView list = (ListView) menu.findViewById(R.id.list);
		int pos = -1;
		for (int k = 0; k < list.getAdapter().getCount(); k++) {
			// The menu's adapter items are the entry strings themselves, so a plain equals finds
			// the position.
			if (entry.equals(list.getAdapter().getItem(k))) {
				pos = k;
			}
		}
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		// Picking an entry finishes the menu and sets its result code.
		assertTrue(menu.isFinishing());
		// No data intent goes back, so the chat acts on the result code alone and remembers which
		// message was pressed.
		shadowOf(chat).receiveResult(menuIntent, shadowOf(menu).getResultCode(), null);
	}

	/** A need of the current user (primary tutoring), published through the app's service; returns its id. */
	private static String publish(String price) {
		// Published by whoever is logged in; only the price varies between callers.
		ResultDataVO r = new AddRequestService().getResult("2101", "周末帮孩子辅导数学", "上海", "0", "", "1", price, "辅导");
		// On failure the server's message becomes the assertion text.
		assertTrue(r.getMessage(), r.isSuccess());
		return r.getQuestId();
	}

	/** The need published by publisher (logged in) that worker grabbed; publisher is logged in again after. */
	private static String grabbedNeed(UserVO publisher, UserVO worker, String price) {
		// The publisher must be the logged-in user here, since publish() acts for them.
		String id = publish(price);
		// An app-only login is enough for the worker to grab the need; no chat login is needed for
		// that.
		TestUtil.login(worker.getMobile(), "123456");
		assertTrue(new GradBillService().getResult(id).isSuccess());
		// Restores both logins for the publisher, so the chat screens that follow show the
		// publisher's side.
		chatAs(publisher);
		return id;
	}

	/** Money in a user's wallet on the server (topping up belongs to the wallet screens). */
	private static void fund(UserVO u, String amount) throws Exception {
		// by reflection: the server's org.json classes are not the ones the test sees
		synchronized (Store.class) {
			// Reaches the server's user object through Users.byId so that Ledger can credit it.
			Object user = Users.class.getMethod("byId", String.class).invoke(null, u.getId());
			for (Method m : Ledger.class.getMethods()) {
				// Any method named move is called with the user, the amount and a label, the same
				// label the wallet history shows for top-ups.
				if (m.getName().equals("move")) {
					m.invoke(null, user, new BigDecimal(amount), "充值");
				}
			}
		}
	}

	private static String wallet(UserVO u) throws Exception {
		// A string as the server stores it; callers compare amounts with BigDecimal because the
		// number of decimals may differ.
		return new JSONObject(ParkServer.dump()).getJSONObject("users").getJSONObject(u.getId()).getString("wallet");
	}

	private static TextView top(Activity chat, int i) {
		// Positions 1 and 2 name the first two buttons; any other value gives the third.
		return (TextView) chat.findViewById(i == 1 ? R.id.top_txt1 : i == 2 ? R.id.top_txt2 : R.id.top_txt3);
	}

	/** The top buttons as "text:state" each, state E enabled, D disabled, G gone. */
	private static String buttons(Activity chat) {
		StringBuilder b = new StringBuilder();
		for (int i = 1; i <= 3; i++) {
			TextView t = top(chat, i);
			// Gone is checked before enabled, so a hidden button always reports G whatever its
			// enabled state.
			b.append(i > 1 ? " " : "").append(t.getText()).append(':')
					.append(t.getVisibility() == View.GONE ? "G" : t.isEnabled() ? "E" : "D");
		}
		return b.toString();
	}

	private static void waitForButtons(Activity chat, String expected) throws Exception {
		// The bar must be visible too, so a hidden bar whose buttons happen to match does not end
		// the wait.
		waitFor(() -> chat.findViewById(R.id.btn_layout).getVisibility() == View.VISIBLE
				&& expected.equals(buttons(chat)));
	}

	/** Taps the view under root that shows exactly this text. */
	private static void click(View root, String text) {
		// The search is depth-first and returns the first match in child order, so a unique label
		// is needed.
		View v = find(root, text);
		if (v == null) {
			throw new AssertionError("no view showing " + text);
		}
		v.performClick();
	}

	private static View find(View v, String text) {
		// Matches the whole text exactly, not a substring.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** Taps 确定 in the dialog on screen. */
	private static void confirm() {
		// The confirm button is looked up in the newest dialog, so it must be the one just opened.
		Dialog d = ShadowDialog.getLatestDialog();
		click(d.getWindow().getDecorView(), "确定");
	}

	/** Taps the title bar's order button and picks the entry of its menu. */
	private static void orderMenu(Activity chat, String entry) {
		chat.findViewById(R.id.right_layout).performClick();
		// The order button shows a popup; the latest popup known to the application is taken as
		// that one.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) pop.getContentView();
		for (int k = 0; k < list.getAdapter().getCount(); k++) {
			// The popup's list holds the entry strings as items.
			if (entry.equals(list.getAdapter().getItem(k))) {
				list.performItemClick(list.getAdapter().getView(k, null, list), k, k);
				return;
			}
		}
		throw new AssertionError("no menu entry " + entry);
	}

	@Test
	public void chatWithAPersonShowsOnBothSides() throws Exception {
		UserVO bob = TestUtil.newUser("阿明");
		UserVO alice = newChatUser("小红");
		Intent profileIntent = new Intent(RuntimeEnvironment.getApplication(), PersonDetailActivity.class).putExtra("user", bob);
		PersonDetailActivity profile = Robolectric.buildActivity(PersonDetailActivity.class, profileIntent).setup().get();
		// The profile's bottom bar appears only after the profile has loaded; its start button
		// opens the chat.
		waitFor(() -> profile.findViewById(R.id.bar_bottom).getVisibility() == View.VISIBLE);
		profile.findViewById(R.id.start_btn).performClick();
		Intent chatIntent = shadowOf(profile).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chatIntent.getComponent().getClassName());
		Activity chat = Robolectric.buildActivity(ChatActivity.class, chatIntent).setup().get();
		// The name comes from the UserVO extra, and with no order attached the button bar stays
		// hidden.
		assertEquals("阿明", title(chat));
		assertEquals(View.GONE, chat.findViewById(R.id.btn_layout).getVisibility());
		send(chat, "你好，在吗");
		send(chat, "想请你帮忙");
		assertEquals(2, messages(chat).getCount());
		assertEquals("想请你帮忙", rowTexts(chat).get(1));

		// the partner opens the chat with only the chat id: the name is looked up on the server
		chatAs(bob);
		// The receiver opens the chat without a UserVO, so the title appears only once the lookup
		// finishes.
		Activity other = openChat(alice, false, null, null).get();
		waitFor(() -> "小红".equals(title(other)));
		assertEquals(2, messages(other).getCount());
		assertEquals("你好，在吗", rowTexts(other).get(0));
		// The first message arrives on this side as received, not sent.
		assertEquals(EMMessage.Direct.RECEIVE, ((EMMessage) messages(other).getItem(0)).direct);
		send(other, "在的");
		chatAs(alice);
		// The reply reaches the first user's chat as the third message.
		assertEquals(3, messages(openChat(bob, true, null, null).get()).getCount());
	}

	@Test
	public void unknownChatIdShowsTheServersMessage() throws Exception {
		newChatUser("查无");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("userId", "nobody");
		Activity chat = Robolectric.buildActivity(ChatActivity.class, i).setup().get();
		// The toast text comes from the server's reply for an id it does not know.
		waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
		// With no name found, the title keeps showing the raw chat id.
		assertEquals("nobody", title(chat));
	}

	@Test
	public void copyDeleteAndForwardAMessage() throws Exception {
		UserVO bob = TestUtil.newUser("阿强");
		UserVO carol = TestUtil.newUser("阿丽");
		UserVO alice = newChatUser("小芳");
		// chatting with someone follows them
		send(openChat(carol, true, null, null).get(), "你好");
		Activity chat = openChat(bob, true, null, null).get();
		send(chat, "明天下午三点");
		send(chat, "地址发你");

		// Copy puts the first message's text on the system clipboard.
		contextMenu(chat, 0, "复制");
		ClipboardManager cm = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("明天下午三点", cm.getText().toString());

		// Deleting the second message leaves only the first in the list.
		contextMenu(chat, 1, "删除");
		assertEquals(1, messages(chat).getCount());
		assertEquals("明天下午三点", rowTexts(chat).get(0));

		contextMenu(chat, 0, "转发");
		Intent pick = shadowOf(chat).getNextStartedActivity();
		// Forwarding opens the list of followed users to choose a recipient.
		assertEquals(MyFocusUserActivity.class.getName(), pick.getComponent().getClassName());
		MyFocusUserActivity focus = Robolectric.buildActivity(MyFocusUserActivity.class, pick).setup().get();
		ListView followed = (ListView) focus.findViewById(R.id.list_view);
		// Two rows, one for each partner followed by chatting earlier.
		waitFor(() -> followed.getAdapter() != null && followed.getAdapter().getCount() == 2);
		int row = -1;
		for (int i = 0; i < followed.getAdapter().getCount(); i++) {
			if (find(followed.getAdapter().getView(i, null, followed), "阿丽") != null) {
				row = i;
			}
		}
		// Picking a user finishes the picker and opens the chat with that user.
		followed.performItemClick(followed.getAdapter().getView(row, null, followed), row, row);
		Intent toCarolIntent = shadowOf(focus).getNextStartedActivity();
		assertTrue(focus.isFinishing());
		Activity toCarol = Robolectric.buildActivity(ChatActivity.class, toCarolIntent).setup().get();
		// That chat already held one earlier message, so the forwarded one is second.
		assertEquals(rowTexts(toCarol).toString(), 2, messages(toCarol).getCount());
		assertEquals("明天下午三点", rowTexts(toCarol).get(1));

		chatAs(carol);
		// The recipient receives the forwarded message as well, also in second place.
		assertEquals("明天下午三点", rowTexts(openChat(alice, true, null, null).get()).get(1));
	}

	@Test
	public void voiceCallLeavesACallRecord() throws Exception {
		UserVO bob = TestUtil.newUser("阿东");
		newChatUser("小兰");
		ActivityController<ChatActivity> controller = openChat(bob, true, null, null);
		Activity chat = controller.get();
		extendMenuItem(chat, "语音通话");
		Intent callIntent = shadowOf(chat).getNextStartedActivity();
		assertEquals(VoiceCallActivity.class.getName(), callIntent.getComponent().getClassName());
		// The callee is addressed by chat id, and isComingCall is false for an outgoing call; its
		// default of true here shows the value was set.
		assertEquals(bob.getEasemobId(), callIntent.getStringExtra("username"));
		assertFalse(callIntent.getBooleanExtra("isComingCall", true));

		VoiceCallActivity call = Robolectric.buildActivity(VoiceCallActivity.class, callIntent).setup().get();
		assertEquals("正在呼叫...", ((TextView) call.findViewById(R.id.tv_call_state)).getText().toString());
		// The callee's name is loaded after the call screen opens, so the wait is needed.
		waitFor(() -> "阿东".equals(((TextView) call.findViewById(R.id.tv_nick)).getText().toString()));
		// Hanging up before an answer finishes the call screen.
		call.findViewById(R.id.btn_hangup_call).performClick();
		assertTrue(call.isFinishing());

		// The call record is added to the chat only when it reloads, hence the pause and resume.
		controller.pause().resume();
		assertEquals(1, messages(chat).getCount());
		assertTrue(row(chat, 0) instanceof ChatRowVoiceCall);
		// Hanging up before an answer is recorded as cancelled.
		assertEquals("语音通话：已取消", rowTexts(chat).get(0));
	}

	@Test
	public void callsAreRefusedWhenNotConnected() throws Exception {
		UserVO bob = TestUtil.newUser("阿北");
		newChatUser("小南");
		Activity chat = openChat(bob, true, null, null).get();
		// The chat screen stays open but the chat service connection is gone.
		EMChatManager.getInstance().logout(null);
		extendMenuItem(chat, "视频通话");
		// Calls are refused with a toast and start no activity.
		assertEquals(chat.getString(R.string.not_connect_to_server), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(chat).getNextStartedActivity());
		send(chat, "还在吗");
		// Sending while disconnected adds no message to the list.
		assertEquals(0, messages(chat).getCount());
	}

	@Test
	public void sendAVideoAndAFile() throws Exception {
		UserVO bob = TestUtil.newUser("阿西");
		newChatUser("小东");
		Activity chat = openChat(bob, true, null, null).get();

		File video = new File(chat.getFilesDir(), "clip.mp4");
		// An empty file is enough: its size, length and frame come from the shadow metadata below.
		new FileOutputStream(video).close();
		ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
		ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
		ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
		// The frame sits at 4,000,000 microseconds, halfway through the 8000 ms duration.
		ShadowMediaMetadataRetriever.addFrame(video.getAbsolutePath(), 4000000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
		extendMenuItem(chat, "视频");
		Intent pickVideo = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(ImageGridActivity.class.getName(), pickVideo.getComponent().getClassName());
		// The picker returns the file path and the length in seconds, 8, which the row shows.
		shadowOf(chat).receiveResult(pickVideo, Activity.RESULT_OK,
				new Intent().putExtra("path", video.getAbsolutePath()).putExtra("dur", 8));
		assertEquals("[视频] clip.mp4 8秒", rowTexts(chat).get(0));

		File doc = new File(chat.getFilesDir(), "报价单.txt");
		FileOutputStream out = new FileOutputStream(doc);
		// UTF-8 needs 3 bytes for each of the two Chinese characters, 1 for the space and 3 for
		// the digits: 6 + 1 + 3 = 10, the size the row shows.
		out.write("总价 300".getBytes("UTF-8"));
		out.close();
		extendMenuItem(chat, "文件");
		Intent pickFile = shadowOf(chat).getNextStartedActivityForResult().intent;
		// Files are chosen through a plain pick intent; its result hands back the file URI.
		assertEquals(Intent.ACTION_PICK, pickFile.getAction());
		shadowOf(chat).receiveResult(pickFile, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
		assertEquals(2, messages(chat).getCount());
		assertEquals("[文件] 报价单.txt 10字节", rowTexts(chat).get(1));
	}

	@Test
	public void orderButtonsPayCompleteAndRate() throws Exception {
		UserVO bob = TestUtil.newUser("阿杰");
		UserVO alice = newChatUser("小雪");
		// The worker grabbed the publisher's 120 need; funding 200 covers the payment.
		String questId = grabbedNeed(alice, bob, "120");
		fund(alice, "200");
		ActivityController<ChatActivity> controller = openChat(bob, true, "questId", questId);
		Activity chat = controller.get();
		// An unpaid order allows only payment; completing and rating stay disabled.
		waitForButtons(chat, "付款:E 确认完成:D 评价:D");
		// With an order attached, the title's order button is hidden.
		assertEquals(View.GONE, chat.findViewById(R.id.right_image).getVisibility());

		top(chat, 1).performClick();
		Intent payIntent = shadowOf(chat).getNextStartedActivity();
		assertEquals(ConfirmPayActivity.class.getName(), payIntent.getComponent().getClassName());
		ConfirmPayActivity pay = Robolectric.buildActivity(ConfirmPayActivity.class, payIntent).setup().get();
		// Payment needs the confirm screen's right button and then the dialog's confirm.
		pay.findViewById(R.id.tv_right_txt).performClick();
		confirm();
		waitFor(pay::isFinishing);
		// The buttons refresh only when the chat resumes; once paid, the first button becomes
		// additional payment and completing is enabled.
		controller.pause().resume();
		waitForButtons(chat, "追加付款:E 确认完成:E 评价:D");

		top(chat, 2).performClick();
		confirm();
		waitFor(() -> "完成服务成功".equals(ShadowToast.getTextOfLatestToast()));
		// Completing locks payment and completing and enables rating only.
		waitForButtons(chat, "追加付款:D 确认完成:D 评价:E");
		// Completing passes the 120 to the worker; BigDecimal comparison ignores any trailing
		// decimals.
		assertEquals(0, new BigDecimal("120").compareTo(new BigDecimal(wallet(bob))));

		top(chat, 3).performClick();
		Intent rate = shadowOf(chat).getNextStartedActivity();
		assertEquals(ServiceCommentActivity.class.getName(), rate.getComponent().getClassName());
		// Rating opens the comment screen for the same order.
		assertEquals(questId, rate.getStringExtra("questId"));

		// the worker's side of the same order: only rating
		chatAs(bob);
		Activity workerChat = openChat(alice, true, "questId", questId).get();
		waitFor(() -> workerChat.findViewById(R.id.btn_layout).getVisibility() == View.VISIBLE);
		// The worker's side hides payment and completing and keeps rating.
		assertEquals("付款:G 确认完成:G 评价:E", buttons(workerChat));
	}

	@Test
	public void withoutAnOrderTheMenuStartsOneOrPicksOne() throws Exception {
		UserVO bob = TestUtil.newUser("阿伟");
		UserVO carol = TestUtil.newUser("阿兰");
		UserVO alice = newChatUser("小月");
		fund(alice, "100");
		Activity chat = openChat(bob, true, null, null).get();
		// Without a questId there is no order, so the button bar stays hidden.
		assertEquals(View.GONE, chat.findViewById(R.id.btn_layout).getVisibility());

		orderMenu(chat, "新的订单");
		// A new order is made in an editor opened for a result.
		Intent newOrder = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(EditConfirmPayActivity.class.getName(), newOrder.getComponent().getClassName());
		EditConfirmPayActivity edit = Robolectric.buildActivity(EditConfirmPayActivity.class, newOrder).setup().get();
		((EditText) edit.findViewById(R.id.confirm_order_cost_edit)).setText("60");
		((EditText) edit.findViewById(R.id.content_edit)).setText("修理自行车");
		edit.findViewById(R.id.tv_right_txt).performClick();
		confirm();
		waitFor(edit::isFinishing);
		// Both the result code and the intent go back, so the chat learns the new order from them.
		shadowOf(chat).receiveResult(newOrder, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		// The order was paid when created, so the bar shows the paid state at once.
		waitForButtons(chat, "追加付款:E 确认完成:E 评价:D");
		assertEquals(View.GONE, chat.findViewById(R.id.right_image).getVisibility());

		// a chat with another user: pick one of my needs
		String mine = grabbedNeed(alice, carol, "90");
		Activity other = openChat(carol, true, null, null).get();
		orderMenu(other, "已有的订单");
		Intent pick = shadowOf(other).getNextStartedActivityForResult().intent;
		assertEquals(MyWantOrderActivity.class.getName(), pick.getComponent().getClassName());
		// The list of needs opens in select mode and returns the chosen id as questId.
		assertEquals("select", pick.getStringExtra("from"));
		shadowOf(other).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("questId", mine));
		// The chosen need is unpaid, so only payment is enabled.
		waitForButtons(other, "付款:E 确认完成:D 评价:D");
	}

	@Test
	public void aFreeNeedCanBeCompletedWithoutPaying() throws Exception {
		UserVO bob = TestUtil.newUser("阿福");
		UserVO alice = newChatUser("小福");
		String questId = grabbedNeed(alice, bob, "0");
		Activity chat = openChat(bob, true, "questId", questId).get();
		// With a price of 0, completing is enabled before any payment.
		waitForButtons(chat, "付款:E 确认完成:E 评价:D");
		top(chat, 2).performClick();
		confirm();
		// Completing disables payment even though nothing was paid.
		waitForButtons(chat, "付款:D 确认完成:D 评价:E");
	}

	@Test
	public void someoneElsesOrderShowsNoButtons() throws Exception {
		UserVO bob = TestUtil.newUser("阿甲");
		newChatUser("小乙");
		String questId = publish("50");
		// The viewer is neither the publisher nor the worker of that need.
		newChatUser("小丙");
		Activity chat = openChat(bob, true, "questId", questId).get();
		// The bar is shown but all three buttons are gone.
		waitForButtons(chat, "付款:G 确认完成:G 评价:G");
	}

	@Test
	public void aPendingRefreshWithoutAnOrderFetchesNothing() throws Exception {
		UserVO bob = TestUtil.newUser("阿乐");
		newChatUser("小乐");
		// as after rating an order from its detail screen
		BaseApplication.getInstance().needFreshDetailOrder = true;
		// Opening a chat clears the refresh flag even without an order.
		Activity chat = openChat(bob, true, null, null).get();
		assertFalse(BaseApplication.getInstance().needFreshDetailOrder);
		// No order means no load and so no dialog at all during this test.
		assertNull("no order is loaded", ShadowDialog.getLatestDialog());
		assertEquals(View.GONE, chat.findViewById(R.id.btn_layout).getVisibility());
	}
}
