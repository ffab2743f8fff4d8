/*
 * Looks up a chat room by the roomId extra and hands its name and member ids to the shared member
 * screen in MembersActivity; an unknown room shows a short message and closes.
 */
package com.easemob.chatuidemo.ui;

import android.os.Bundle;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatRoom;

/**
 * 聊天室详情：参数roomId
 */
public class ChatRoomDetailsActivity extends MembersActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EMChatRoom room = EMChatManager.getInstance().getChatRoom(getIntent().getStringExtra("roomId"));
		// Returning here skips show(), so no content view is set before finish() takes effect.
		if (room == null) {
			Toast.makeText(this, "聊天室不存在", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		show("聊天室详情", room.getName(), room.getMembers());
	}
}
