// Stand-in for the chat SDK's EMChatManager: an in-memory chat service that remembers who is logged in.
package com.easemob.chat;

import com.easemob.EMCallBack;

public class EMChatManager {

	/** Error code passed to onError when login is called without a user id. */
	public static final int ERROR_INVALID_USER = 101;

	private static final EMChatManager INSTANCE = new EMChatManager();

	private String currentUser;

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
}
