/*
 * Holds one message: its id, sender, type, request id, content, read flag and creation time. It is
 * built from JSON by jsonToObject, and jsonToObjs maps a JSONArray to a list of messages.
 * MyMessageAdapter treats only a read value of 1 as read.
 */
package com.mirito.android.park.entity;

import com.mirito.android.park.utils.BaseJsonObj;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 我的消息：sender 为发送人 id（系统消息为空），msgType 决定点击后打开订单还是发送人，read 0 未读 1 已读
 */
public class MyMessageVO {
	private String id;
	private String sender;
	/**
	 * An integer type code, read with getInt.
	 */
	private int msgType;
	private String requestid;
	private String content;
	/**
	 * 1 means read; any other value is shown as unread by MyMessageAdapter.
	 */
	private int read;
	private String createTime;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getSender() {
		return sender;
	}
	public void setSender(String sender) {
		this.sender = sender;
	}
	public int getMsgType() {
		return msgType;
	}
	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}
	public String getRequestid() {
		return requestid;
	}
	public void setRequestid(String requestid) {
		this.requestid = requestid;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public int getRead() {
		return read;
	}
	public void setRead(int read) {
		this.read = read;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/**
	 * Fields are set in order. If a getter throws JSONException, the remaining fields keep their
	 * defaults (null for strings, 0 for msgType and read), which the list shows as unread. A
	 * message object is always returned.
	 */
	public static MyMessageVO jsonToObject(String obj_str) {
		MyMessageVO vo = new MyMessageVO();
		try {
			BaseJsonObj obj = new BaseJsonObj(obj_str);
			vo.setId(obj.getString("id"));
			vo.setSender(obj.getString("sender"));
			vo.setMsgType(obj.getInt("msgType"));
			vo.setRequestid(obj.getString("requestid"));
			vo.setContent(obj.getString("content"));
			vo.setRead(obj.getInt("read"));
			vo.setCreateTime(obj.getString("createTime"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return vo;
	}

	/**
	 * Each element is parsed on its own from its JSON text. An element whose get fails is logged
	 * and skipped, so the result can have fewer entries than the array.
	 */
	public static ArrayList<MyMessageVO> jsonToObjs(JSONArray arr) {
		ArrayList<MyMessageVO> list = new ArrayList<MyMessageVO>();
		for (int i = 0; i < arr.length(); i++) {
			try {
				list.add(jsonToObject(arr.get(i).toString()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
}
