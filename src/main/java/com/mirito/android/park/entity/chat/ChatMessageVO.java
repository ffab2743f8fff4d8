/*
 * Describes one chat message as an entity for the xUtils database layer, mapped to the
 * "chat_meesage" table. Annotated fields become columns, and the string id is the primary key. The
 * sender and receiver are held twice: as ids that are stored in the row, and as UserVO objects
 * that the setters keep apart from those ids. Calling setSender never changes senderId, and
 * setSenderId never changes sender, so a caller that changes one must set the other as well.
 */
package com.mirito.android.park.entity.chat;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.mirito.android.park.entity.UserVO;

/**
 * One chat message, stored in the "chat_meesage" table. Sender and receiver are kept as user ids; the
 * users themselves go to the "user" table.
 */
@Table(name = "chat_meesage")
public class ChatMessageVO {

	/** Values of status. */
	public static class Status {
		/**
		 * Values for the status field. UNREADED is 0, which is also the default of an int field,
		 * so a newly built message counts as unread until setStatus is called.
		 */
		public static final int UNREADED = 0;
		public static final int READED = 1;
	}

	@Id
	@NoAutoIncrement
	@Column(column = "id")
	private String id;
	@Column(column = "title")
	private String title;
	@Column(column = "sender_id")
	private String senderId;
	@Column(column = "receiver_id")
	private String receiverId;
	@Column(column = "content")
	private String content;
	@Column(column = "direct")
	private int direct;
	@Column(column = "msg_time")
	private long msgTime;
	@Column(column = "type")
	private int type;
	@Column(column = "status")
	private int status;
	/** 0 one-to-one, otherwise a group chat */
	private int chatType;
	/**
	 * Both user objects start as null and are not filled in from senderId or receiverId. Whoever
	 * loads a message has to look up and set the users separately.
	 */
	private UserVO sender;
	private UserVO receiver;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getDirect() {
		return direct;
	}

	public void setDirect(int direct) {
		this.direct = direct;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getChatType() {
		return chatType;
	}

	public void setChatType(int chatType) {
		this.chatType = chatType;
	}

	public UserVO getSender() {
		return sender;
	}

	public void setSender(UserVO sender) {
		this.sender = sender;
	}

	public UserVO getReceiver() {
		return receiver;
	}

	public void setReceiver(UserVO receiver) {
		this.receiver = receiver;
	}
}
