// Stand-in for the chat SDK's EMGroupManager: the chat groups, held in memory.
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;

public class EMGroupManager {

	private static final EMGroupManager INSTANCE = new EMGroupManager();

	private final Map<String, EMGroup> groups = new HashMap<String, EMGroup>();
	private int nextId = 1;

	public static EMGroupManager getInstance() {
		return INSTANCE;
	}

	/** The group with that id, or null. */
	public synchronized EMGroup getGroup(String groupId) {
		return groups.get(groupId);
	}

	/** A new group owned by the logged-in user, with the given members. */
	public synchronized EMGroup createGroup(String groupName, String[] members) {
		String owner = EMChatManager.getInstance().getCurrentUser();
		if (owner == null) {
			throw new IllegalStateException("not logged in to the chat service");
		}
		EMGroup g = new EMGroup("group" + nextId++, groupName);
		g.addMember(owner);
		for (String m : members) {
			g.addMember(m);
		}
		groups.put(g.getGroupId(), g);
		return g;
	}
}
