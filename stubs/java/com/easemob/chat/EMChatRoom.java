// Stand-in for the chat SDK's EMChatRoom: a chat room (name, the users who joined it).
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMChatRoom {

	private final String name;
	private final List<String> members = new ArrayList<String>();

	EMChatRoom(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** The chat ids of the users who joined, in joining order (a copy). */
	public synchronized List<String> getMembers() {
		return new ArrayList<String>(members);
	}

	synchronized void addMember(String username) {
		if (!members.contains(username)) {
			members.add(username);
		}
	}
}
