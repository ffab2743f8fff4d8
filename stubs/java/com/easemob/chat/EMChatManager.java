// Stand-in for the chat SDK's EMChatManager: an in-memory chat service that remembers who is logged in and holds
// every user's conversations and the chat rooms (one store per process, so both sides of a chat see its messages).
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {

	/** Error code passed to onError when login is called without a user id. */
	public static final int ERROR_INVALID_USER = 101;

	private static final EMChatManager INSTANCE = new EMChatManager();

	private String currentUser;
	/** owner's chat id → (partner, group or room id → conversation) */
	private final Map<String, Map<String, EMConversation>> conversations = new HashMap<String, Map<String, EMConversation>>();
	private final Map<String, EMChatRoom> chatRooms = new HashMap<String, EMChatRoom>();

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Accepts any non-empty user id (the password is not checked), remembers it and calls
	 * onSuccess on the calling thread; an empty id gets onError(ERROR_INVALID_USER, ...).
	 */
	public void login(String userId, String password, EMCallBack callback) {
		if (userId == null || userId.length() == 0) {
			if (callback != null) {
				callback.onError(ERROR_INVALID_USER, "user id is empty");
			}
			return;
		}
		synchronized (this) {
			currentUser = userId;
		}
		// Unlike the SDK, which checks the credentials with its server and calls back on another
		// thread, success is reported at once here.
		if (callback != null) {
			callback.onSuccess();
		}
	}

	/** Forgets the logged-in user and calls onSuccess on the calling thread. */
	public void logout(EMCallBack callback) {
		synchronized (this) {
			currentUser = null;
		}
		if (callback != null) {
			callback.onSuccess();
		}
	}

	/** True between a successful login and the next logout. */
	public synchronized boolean isConnected() {
		return currentUser != null;
	}

	/** The id of the logged-in user, or null. */
	public synchronized String getCurrentUser() {
		return currentUser;
	}

	/** The logged-in user's conversation with that user, group or chat room (empty and unsaved when nobody is logged in). */
	public synchronized EMConversation getConversation(String username) {
		return currentUser == null ? new EMConversation() : conversation(currentUser, username);
	}

	/** The logged-in user's message with that id, from any of its conversations, or null. */
	public synchronized EMMessage getMessage(String msgId) {
		Map<String, EMConversation> mine = conversations.get(currentUser);
		if (mine != null) {
			for (EMConversation c : mine.values()) {
				EMMessage m = c.getMessage(msgId);
				if (m != null) {
					return m;
				}
			}
		}
		return null;
	}

	/**
	 * Delivers a message from the logged-in user: it joins the sender's conversation, and a RECEIVE copy joins the
	 * receiver's conversation with the sender (a group's or room's other members get it in their conversation with the
	 * group or room). Throws IllegalStateException when nobody is logged in.
	 */
	public synchronized void sendMessage(EMMessage message) {
		if (currentUser == null) {
			throw new IllegalStateException("not connected to the chat server");
		}
		String to = message.getTo();
		conversation(currentUser, to).addMessage(message);
		List<String> receivers = new ArrayList<String>();
		if (message.getChatType() == EMMessage.ChatType.GroupChat) {
			EMGroup group = EMGroupManager.getInstance().getGroup(to);
			if (group != null) {
				receivers.addAll(group.getMembers());
			}
		} else if (message.getChatType() == EMMessage.ChatType.ChatRoom) {
			EMChatRoom room = chatRooms.get(to);
			if (room != null) {
				receivers.addAll(room.getMembers());
			}
		} else {
			receivers.add(to);
		}
		for (String r : receivers) {
			if (!r.equals(currentUser)) {
				conversation(r, message.getChatType() == EMMessage.ChatType.Chat ? currentUser : to)
						.addMessage(message.receivedCopy());
			}
		}
	}

	/** Joins the logged-in user to the chat room, made (named by its id) when nobody has joined it yet. */
	public synchronized EMChatRoom joinChatRoom(String roomId) {
		if (currentUser == null) {
			throw new IllegalStateException("not connected to the chat server");
		}
		EMChatRoom room = chatRooms.get(roomId);
		if (room == null) {
			chatRooms.put(roomId, room = new EMChatRoom(roomId));
		}
		room.addMember(currentUser);
		return room;
	}

	/** The chat room with that id, or null. */
	public synchronized EMChatRoom getChatRoom(String roomId) {
		return chatRooms.get(roomId);
	}

	private EMConversation conversation(String owner, String username) {
		Map<String, EMConversation> mine = conversations.get(owner);
		if (mine == null) {
			conversations.put(owner, mine = new HashMap<String, EMConversation>());
		}
		EMConversation c = mine.get(username);
		if (c == null) {
			mine.put(username, c = new EMConversation());
		}
		return c;
	}
}
