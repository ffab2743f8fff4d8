/*
 * The xUtils annotations map these fields to the chat_conversation table's columns. A caller can
 * store the row through the xUtils database layer and read it back by receiver id.
 */
package com.mirito.android.park.entity.chat;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

/**
 * One row of the conversation list, stored in the "chat_conversation" table and keyed by the receiver's
 * user id: the last message, its time and the unread count.
 */
@Table(name = "chat_conversation")
public class ChatConversationVO {

	/**
	 * The primary key is the receiver's id and is not generated by the database, so it must be set
	 * before the row is saved.
	 */
	@Id
	@NoAutoIncrement
	@Column(column = "receiver_id")
	private String receiverId;
	@Column(column = "sender_id")
	private String senderId;
	@Column(column = "name")
	private String name;
	@Column(column = "avatar")
	private String avatar;
	@Column(column = "message")
	private String message;
	/**
	 * Stored as a long integer value in the time column.
	 */
	@Column(column = "time")
	private long time;
	/**
	 * The count of unread messages kept with the conversation row.
	 */
	@Column(column = "unread_count")
	private int unreadCount;
	/**
	 * Stored in the is_group column; the getter is isGroup.
	 */
	@Column(column = "is_group")
	private boolean group;

	public String getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public boolean isGroup() {
		return group;
	}

	public void setGroup(boolean group) {
		this.group = group;
	}
}
