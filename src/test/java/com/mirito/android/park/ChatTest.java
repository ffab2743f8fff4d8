package com.mirito.android.park;

import static com.mirito.android.park.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import com.mirito.android.park.activity.personCenter.MyFocusUserActivity;
import com.mirito.android.park.entity.UserVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(ParkTestRunner.class)
public class ChatTest {

	/** A new user, logged in to the app and to the chat service, as the login screens do. */
	private static UserVO newChatUser(String nickname) {
		return chatAs(TestUtil.newUser(nickname));
	}

	/** Makes the (registered, password 123456) user the logged-in one, in the app and in the chat service. */
	private static UserVO chatAs(UserVO user) {
		UserVO u = TestUtil.login(user.getMobile(), "123456");
		EMLoginUtil.autoLogin(RuntimeEnvironment.getApplication(), u.getEasemobId(), u.getEasemobPwd(), "");
		return u;
	}

	/** Opens the chat with the partner as PersonDetailActivity does (user may be left out). */
	private static ActivityController<ChatActivity> openChat(UserVO partner, boolean passUser, String extraKey,
			String extraValue) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
		i.putExtra("userId", partner.getEasemobId());
		if (passUser) {
			i.putExtra("user", partner);
		}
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
		return ((ListView) chat.findViewById(R.id.list)).getAdapter();
	}

	/** The row of message i as the list draws it. */
	private static View row(Activity chat, int i) {
		ListView list = (ListView) chat.findViewById(R.id.list);
		return list.getAdapter().getView(i, null, list);
	}

	/** The texts the message rows show. */
	private static List<String> rowTexts(Activity chat) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < messages(chat).getCount(); i++) {
			texts.add(((TextView) row(chat, i).findViewById(R.id.tv_chatcontent)).getText().toString());
		}
		return texts;
	}

	/** Opens the input bar's "+" panel and taps the item with that name. */
	private static void extendMenuItem(Activity chat, String name) {
		chat.findViewById(R.id.btn_more).performClick();
		ViewGroup menu = (ViewGroup) chat.findViewById(R.id.extend_menu);
		for (int i = 0; i < menu.getChildCount(); i++) {
			View item = menu.getChildAt(i);
			if (name.equals(((TextView) item.findViewById(R.id.text)).getText().toString())) {
				item.performClick();
				return;
			}
		}
		throw new AssertionError("no menu item " + name);
	}

	/** Long-presses message i, picks the menu entry, and hands the menu's result back to the chat. */
	private static void contextMenu(Activity chat, int i, String entry) {
		row(chat, i).findViewById(R.id.bubble).performLongClick();
		Intent menuIntent = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(ContextMenuActivity.class.getName(), menuIntent.getComponent().getClassName());
		ContextMenuActivity menu = Robolectric.buildActivity(ContextMenuActivity.class, menuIntent).setup().get();
		ListView list = (ListView) menu.findViewById(R.id.list);
		int pos = -1;
		for (int k = 0; k < list.getAdapter().getCount(); k++) {
			if (entry.equals(list.getAdapter().getItem(k))) {
				pos = k;
			}
		}
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		assertTrue(menu.isFinishing());
		shadowOf(chat).receiveResult(menuIntent, shadowOf(menu).getResultCode(), null);
	}

	@Test
	public void chatWithAPersonShowsOnBothSides() throws Exception {
		UserVO bob = TestUtil.newUser("阿明");
		UserVO alice = newChatUser("小红");
		Activity chat = openChat(bob, true, null, null).get();
		assertEquals("阿明", title(chat));
		send(chat, "你好，在吗");
		send(chat, "想请你帮忙");
		assertEquals(2, messages(chat).getCount());
		assertEquals("想请你帮忙", rowTexts(chat).get(1));

		// the partner opens the chat with only the chat id: the name is looked up on the server
		chatAs(bob);
		Activity other = openChat(alice, false, null, null).get();
		waitFor(() -> "小红".equals(title(other)));
		assertEquals(2, messages(other).getCount());
		assertEquals("你好，在吗", rowTexts(other).get(0));
		assertEquals(EMMessage.Direct.RECEIVE, ((EMMessage) messages(other).getItem(0)).direct);
		send(other, "在的");
		chatAs(alice);
		assertEquals(3, messages(openChat(bob, true, null, null).get()).getCount());
	}

	@Test
	public void unknownChatIdShowsTheServersMessage() throws Exception {
		newChatUser("查无");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("userId", "nobody");
		Activity chat = Robolectric.buildActivity(ChatActivity.class, i).setup().get();
		waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("nobody", title(chat));
	}

	@Test
	public void copyDeleteAndForwardAMessage() throws Exception {
		UserVO bob = TestUtil.newUser("阿强");
		UserVO carol = TestUtil.newUser("阿丽");
		UserVO alice = newChatUser("小芳");
		Activity chat = openChat(bob, true, null, null).get();
		send(chat, "明天下午三点");
		send(chat, "地址发你");

		contextMenu(chat, 0, "复制");
		ClipboardManager cm = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("明天下午三点", cm.getText().toString());

		contextMenu(chat, 1, "删除");
		assertEquals(1, messages(chat).getCount());
		assertEquals("明天下午三点", rowTexts(chat).get(0));

		contextMenu(chat, 0, "转发");
		Intent pick = shadowOf(chat).getNextStartedActivity();
		assertEquals(MyFocusUserActivity.class.getName(), pick.getComponent().getClassName());
		String msgId = pick.getStringExtra("forward_msg_id");
		assertEquals(((EMMessage) messages(chat).getItem(0)).getMsgId(), msgId);
		// MyFocusUserActivity passes the id on with the chosen user
		Activity toCarol = openChat(carol, true, "forward_msg_id", msgId).get();
		assertEquals(rowTexts(toCarol).toString(), 1, messages(toCarol).getCount());
		assertEquals("明天下午三点", rowTexts(toCarol).get(0));

		chatAs(carol);
		assertEquals("明天下午三点", rowTexts(openChat(alice, true, null, null).get()).get(0));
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
		assertEquals(bob.getEasemobId(), callIntent.getStringExtra("username"));
		assertFalse(callIntent.getBooleanExtra("isComingCall", true));

		VoiceCallActivity call = Robolectric.buildActivity(VoiceCallActivity.class, callIntent).setup().get();
		assertEquals("正在呼叫...", ((TextView) call.findViewById(R.id.tv_call_state)).getText().toString());
		waitFor(() -> "阿东".equals(((TextView) call.findViewById(R.id.tv_nick)).getText().toString()));
		call.findViewById(R.id.btn_hangup_call).performClick();
		assertTrue(call.isFinishing());

		controller.pause().resume();
		assertEquals(1, messages(chat).getCount());
		assertTrue(row(chat, 0) instanceof ChatRowVoiceCall);
		assertEquals("语音通话：已取消", rowTexts(chat).get(0));
	}

	@Test
	public void callsAreRefusedWhenNotConnected() throws Exception {
		UserVO bob = TestUtil.newUser("阿北");
		newChatUser("小南");
		Activity chat = openChat(bob, true, null, null).get();
		EMChatManager.getInstance().logout(null);
		extendMenuItem(chat, "视频通话");
		assertEquals(chat.getString(R.string.not_connect_to_server), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(chat).getNextStartedActivity());
		send(chat, "还在吗");
		assertEquals(0, messages(chat).getCount());
	}

	@Test
	public void sendAVideoAndAFile() throws Exception {
		UserVO bob = TestUtil.newUser("阿西");
		newChatUser("小东");
		Activity chat = openChat(bob, true, null, null).get();

		File video = new File(chat.getFilesDir(), "clip.mp4");
		new FileOutputStream(video).close();
		ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
		ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
		ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
		ShadowMediaMetadataRetriever.addFrame(video.getAbsolutePath(), 4000000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
		extendMenuItem(chat, "视频");
		Intent pickVideo = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(ImageGridActivity.class.getName(), pickVideo.getComponent().getClassName());
		shadowOf(chat).receiveResult(pickVideo, Activity.RESULT_OK,
				new Intent().putExtra("path", video.getAbsolutePath()).putExtra("dur", 8));
		assertEquals("[视频] clip.mp4 8秒", rowTexts(chat).get(0));

		File doc = new File(chat.getFilesDir(), "报价单.txt");
		FileOutputStream out = new FileOutputStream(doc);
		out.write("总价 300".getBytes("UTF-8"));
		out.close();
		extendMenuItem(chat, "文件");
		Intent pickFile = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pickFile.getAction());
		shadowOf(chat).receiveResult(pickFile, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
		assertEquals(2, messages(chat).getCount());
		assertEquals("[文件] 报价单.txt 10字节", rowTexts(chat).get(1));
	}
}
