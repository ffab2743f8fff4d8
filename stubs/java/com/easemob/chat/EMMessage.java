// Stand-in for the chat SDK's EMMessage: one chat message (kind, direction, sender, receiver, body, attributes).
package com.easemob.chat;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EMMessage implements Parcelable {

	/**
	 * This stub has only text, video and file messages, while the SDK's Type also has image,
	 * voice, location and command messages.
	 */
	public enum Type {
		TXT, VIDEO, FILE
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public enum ChatType {
		Chat, GroupChat, ChatRoom
	}

	/** SEND in the sender's conversation, RECEIVE in the receivers' copies. */
	public Direct direct;
	private Type type;
	private ChatType chatType = ChatType.Chat;
	private String msgId;
	private String from;
	private String to;
	private long msgTime;
	private MessageBody body;
	private final HashMap<String, Object> attributes = new HashMap<String, Object>();

	private EMMessage() {
	}

	/** A new outgoing message from the logged-in user; addBody and setReceipt complete it. */
	public static EMMessage createSendMessage(Type type) {
		EMMessage m = new EMMessage();
		m.type = type;
		m.direct = Direct.SEND;
		m.msgId = UUID.randomUUID().toString();
		m.from = EMChatManager.getInstance().getCurrentUser();
		m.msgTime = System.currentTimeMillis();
		return m;
	}

	/** The receivers' copy: same id, time, body and attributes. */
	EMMessage receivedCopy() {
		EMMessage m = new EMMessage();
		m.type = type;
		m.direct = Direct.RECEIVE;
		m.chatType = chatType;
		m.msgId = msgId;
		m.from = from;
		m.to = to;
		m.msgTime = msgTime;
		m.body = body;
		m.attributes.putAll(attributes);
		return m;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	/** The receiver: a user's chat id, a group id or a chat room id. */
	public void setReceipt(String to) {
		this.to = to;
	}

	public Type getType() {
		return type;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public MessageBody getBody() {
		return body;
	}

	public String getMsgId() {
		return msgId;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public long getMsgTime() {
		return msgTime;
	}

	/**
	 * Only boolean attributes can be set in this stub, while the SDK also takes string, int and
	 * JSON values.
	 */
	public void setAttribute(String key, boolean value) {
		attributes.put(key, value);
	}

	public boolean getBooleanAttribute(String key, boolean defaultValue) {
		Object v = attributes.get(key);
		return v instanceof Boolean ? (Boolean) v : defaultValue;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(type.name());
		out.writeString(direct.name());
		out.writeString(chatType.name());
		out.writeString(msgId);
		out.writeString(from);
		out.writeString(to);
		out.writeLong(msgTime);
		out.writeMap(attributes);
		if (body instanceof TextMessageBody) {
			out.writeString(((TextMessageBody) body).getMessage());
		} else if (body instanceof VideoMessageBody) {
			VideoMessageBody v = (VideoMessageBody) body;
			out.writeString(v.getLocalUrl());
			out.writeString(v.getThumbnailUrl());
			out.writeInt(v.getLength());
		} else if (body instanceof NormalFileMessageBody) {
			out.writeString(((NormalFileMessageBody) body).getLocalUrl());
		}
	}

	public static final Parcelable.Creator<EMMessage> CREATOR = new Parcelable.Creator<EMMessage>() {

		@Override
		public EMMessage createFromParcel(Parcel in) {
			EMMessage m = new EMMessage();
			m.type = Type.valueOf(in.readString());
			m.direct = Direct.valueOf(in.readString());
			m.chatType = ChatType.valueOf(in.readString());
			m.msgId = in.readString();
			m.from = in.readString();
			m.to = in.readString();
			m.msgTime = in.readLong();
			in.readMap(m.attributes, EMMessage.class.getClassLoader());
			switch (m.type) {
			case TXT:
				m.body = new TextMessageBody(in.readString());
				break;
			case VIDEO:
				m.body = new VideoMessageBody(new File(in.readString()), in.readString(), in.readInt());
				break;
			case FILE:
				m.body = new NormalFileMessageBody(new File(in.readString()));
				break;
			}
			return m;
		}

		@Override
		public EMMessage[] newArray(int size) {
			return new EMMessage[size];
		}
	};
}
