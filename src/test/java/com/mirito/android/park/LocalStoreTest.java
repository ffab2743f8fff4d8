/*
 * Checks the local chat store held by DBAction, and several service calls, against ParkServer.
 * Store tests insert users and messages directly and read back the resulting conversations.
 * Service tests create users with TestUtil.newUser, which leaves the newest user as the caller in
 * app().sign, then inspect the server's tables through ParkServer.dump(). emptyStoreAnswersEmpty
 * expects every test to begin with an empty store.
 */
package com.mirito.android.park;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mirito.android.park.db.DBAction;
import com.mirito.android.park.entity.ResultDataVO;
import com.mirito.android.park.entity.UserVO;
import com.mirito.android.park.entity.chat.ChatConversationVO;
import com.mirito.android.park.entity.chat.ChatMessageVO;
import com.mirito.android.park.service.AddRequestService;
import com.mirito.android.park.service.DelGradBillService;
import com.mirito.android.park.service.GetBonusCountService;
import com.mirito.android.park.service.GetUserInfoByEasymodService;
import com.mirito.android.park.service.GradBillService;
import com.mirito.android.park.service.RefreshSigninService;
import com.mirito.android.park.service.SaveLocationService;
import com.mirito.android.park.service.SendMessageService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import standin.ParkServer;

/** Issue 10: the local chat store (DBAction) and the service calls no screen makes yet. */
@RunWith(ParkTestRunner.class)
public class LocalStoreTest {

	private static BaseApplication app() {
		return BaseApplication.getInstance();
	}

	private static UserVO user(String id, String name) {
		UserVO u = new UserVO();
		u.setId(id);
		u.setUsername(name);
		u.setAvatarurl("a/" + id + ".png");
		return u;
	}

	private static ChatMessageVO message(String id, UserVO from, UserVO to, String content, long time, int status) {
		ChatMessageVO m = new ChatMessageVO();
		m.setId(id);
		m.setSender(from);
		m.setReceiver(to);
		m.setSenderId(from.getId());
		m.setReceiverId(to.getId());
		m.setContent(content);
		m.setMsgTime(time);
		m.setStatus(status);
		return m;
	}

	/**
	 * Scans every conversation for this receiver id and returns null when there is none, so
	 * callers that dereference the result fail at once on a missing conversation.
	 */
	private static ChatConversationVO conversation(String receiverId) {
		for (ChatConversationVO c : DBAction.queryConversations()) {
			if (receiverId.equals(c.getReceiverId())) {
				return c;
			}
		}
		return null;
	}

	/**
	 * Parses the whole server dump on each call; optJSONObject yields null for a table the server
	 * does not hold yet.
	 */
	private static JSONObject table(String name) throws Exception {
		return new JSONObject(ParkServer.dump()).optJSONObject(name);
	}

	@Test
	public void chatStoreKeepsUsersMessagesAndConversations() {
		// Only me goes through insertUser. peer still comes back by name later, so inserting a
		// message is expected to keep its sender and receiver users as well.
		UserVO me = user("u1", "我"), peer = user("u2", "对方");
		DBAction.insertUser(me);
		assertEquals("我", DBAction.queryUser("u1").getUsername());
		assertNull(DBAction.queryUser("nobody"));

		DBAction.insertChatMessage(message("m2", me, peer, "第二条", 2000, ChatMessageVO.Status.UNREADED));
		ChatConversationVO c = conversation("u2");
		// The conversation is keyed by the receiver id u2 and named after the receiver. One
		// UNREADED message gives an unread count of 1.
		assertEquals("第二条", c.getMessage());
		assertEquals(1, c.getUnreadCount());
		assertEquals("对方", c.getName());
		assertFalse(c.isGroup());

		DBAction.insertChatMessage(message("m1", me, peer, "第一条", 1000, ChatMessageVO.Status.UNREADED));
		DBAction.insertChatMessage(message("m3", me, peer, "第三条", 3000, ChatMessageVO.Status.READED));
		c = conversation("u2");
		// m3 (time 3000) is both the latest and the last inserted, so it becomes the preview. m1
		// and m2 are UNREADED and m3 is READED, which gives 2 unread.
		assertEquals("第三条", c.getMessage());
		assertEquals(3000, c.getTime());
		assertEquals(2, c.getUnreadCount());
		assertEquals(1, DBAction.queryConversations().size());

		ArrayList<ChatMessageVO> all = DBAction.queryChatMessages();
		assertEquals(3, all.size());
		// m1 was inserted after m2 but comes first, so messages are expected back in msgTime
		// order: 1000, 2000, 3000.
		assertEquals("第一条", all.get(0).getContent());
		assertEquals("第三条", all.get(2).getContent());
		assertEquals(ChatMessageVO.Status.READED, all.get(2).getStatus());
		assertEquals("对方", all.get(0).getReceiver().getUsername());
		assertEquals("我", all.get(0).getSender().getUsername());

		// Marking the conversation read must zero both the per-receiver unread count and the count
		// stored on the conversation.
		DBAction.updateConversationWhiteRead("u2");
		assertEquals(0, DBAction.getUnreadCount("u2"));
		assertEquals(0, conversation("u2").getUnreadCount());
	}

	@Test
	public void emptyStoreAnswersEmpty() {
		assertTrue(DBAction.queryChatMessages().isEmpty());
		assertTrue(DBAction.queryConversations().isEmpty());
		assertEquals(0, DBAction.getUnreadCount("u9"));
	}

	@Test
	public void refreshRenewsTheSign() throws Exception {
		TestUtil.newUser("续签");
		ResultDataVO r = new RefreshSigninService().getResult();
		assertTrue(r.getMessage(), r.isSuccess());
		// A successful refresh records the caller's current sign as a key of the server's renewals
		// table.
		assertTrue(table("renewals").has(app().sign));

		// An unknown sign must be refused with a message asking to log in again.
		app().sign = "stale";
		r = new RefreshSigninService().getResult();
		assertFalse(r.isSuccess());
		assertTrue(r.getMessage().contains("登录"));
	}

	@Test
	public void saveLocationStoresTheCallersPosition() throws Exception {
		UserVO me = TestUtil.newUser("定位");
		// Longitude comes before latitude, and both are stored as the same strings.
		ResultDataVO r = new SaveLocationService().getResult("116.397", "39.908");
		assertTrue(r.getMessage(), r.isSuccess());
		JSONObject u = table("users").getJSONObject(me.getId());
		assertEquals("116.397", u.getString("longitude"));
		assertEquals("39.908", u.getString("latitude"));
	}

	@Test
	public void sendMessageLeavesAPrivateMessage() throws Exception {
		UserVO to = TestUtil.newUser("收信");
		UserVO from = TestUtil.newUser("发信");
		// The sender is from, because it was the last user created. The loop keeps the last
		// message addressed to to, and kbn "1" marks it as private.
		ResultDataVO r = new SendMessageService().getResult("你好", to.getId());
		assertTrue(r.getMessage(), r.isSuccess());
		JSONObject found = null;
		JSONObject messages = table("messages");
		for (Iterator<String> it = messages.keys(); it.hasNext(); ) {
			JSONObject m = messages.getJSONObject(it.next());
			if (to.getId().equals(m.getString("receiver"))) {
				found = m;
			}
		}
		assertEquals("你好", found.getString("content"));
		assertEquals(from.getId(), found.getString("sender"));
		assertEquals("1", found.getString("kbn"));

		r = new SendMessageService().getResult("你好", "nobody");
		assertFalse(r.isSuccess());
		assertEquals("用户不存在", r.getMessage());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void usersByChatIds() {
		UserVO a = TestUtil.newUser("甲"), b = TestUtil.newUser("乙");
		// The ids are comma-separated. The unknown id is dropped and the rest keep request order,
		// so b comes back before a.
		ResultDataVO r = new GetUserInfoByEasymodService().getResult(b.getEasemobId() + ",nobody," + a.getEasemobId());
		assertTrue(r.getMessage(), r.isSuccess());
		List<UserVO> users = (List<UserVO>) r.getReturnData();
		assertEquals(2, users.size());
		assertEquals(b.getId(), users.get(0).getId());
		assertEquals("甲", users.get(1).getNickname());
	}

	@Test
	public void delGradBillTurnsDownOneWhoGrabbed() throws Exception {
		UserVO owner = TestUtil.newUser("发布");
		String ownerSign = app().sign;
		// The owner publishes while still the caller. Creating taker then makes taker the caller,
		// so the grab and the first DelGradBill run as taker.
		String id = new AddRequestService().getResult("2101", "周末想找人辅导孩子数学作业", "北京市", "0", "", "1", "100", "辅导")
				.getQuestId();
		UserVO taker = TestUtil.newUser("抢单");
		assertTrue(new GradBillService().getResult(id).isSuccess());
		assertEquals(taker.getId(), table("requests").getJSONObject(id).getJSONArray("grads").getString(0));

		ResultDataVO r = new DelGradBillService().getResult(id, taker.getId());
		assertFalse(r.isSuccess());
		assertEquals("只有发布者才能操作", r.getMessage());

		// Both the sign and currentUser have to be put back for the call to run as the owner;
		// after that, the grab list is emptied.
		app().sign = ownerSign;
		app().currentUser = owner;
		r = new DelGradBillService().getResult(id, taker.getId());
		assertTrue(r.getMessage(), r.isSuccess());
		assertEquals(0, table("requests").getJSONObject(id).getJSONArray("grads").length());
	}

	@Test
	public void bonusCountFollowsTheDraws() throws Exception {
		TestUtil.newUser("抽奖");
		ResultDataVO r = new GetBonusCountService().getResult();
		assertTrue(r.getMessage(), r.isSuccess());
		assertEquals(1, r.getBonuscnt());
		// Hits the server's draw endpoint directly with the caller's sign, spending the single
		// bonus (1 to 0). The stream is opened only to fire the request.
		new URL(System.getProperty("park.url") + "user/bonus?draw=1&sign=" + app().sign).openStream().close();
		r = new GetBonusCountService().getResult();
		assertTrue(r.isSuccess());
		assertEquals(0, r.getBonuscnt());
	}
}
