// Stand-in for the chat SDK's EMConversation: one user's messages with a partner, a group or a chat room.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EMConversation {

	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	/** The messages, oldest first (a copy). */
	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	/** The message with that id, or null. */
	public synchronized EMMessage getMessage(String msgId) {
		for (EMMessage m : messages) {
			if (m.getMsgId().equals(msgId)) {
				return m;
			}
		}
		return null;
	}

	/** Removes the message from this conversation only (the other side keeps its copy). */
	public synchronized void removeMessage(String msgId) {
		for (Iterator<EMMessage> it = messages.iterator(); it.hasNext(); ) {
			if (it.next().getMsgId().equals(msgId)) {
				it.remove();
			}
		}
	}

	synchronized void addMessage(EMMessage message) {
		messages.add(message);
	}
}
