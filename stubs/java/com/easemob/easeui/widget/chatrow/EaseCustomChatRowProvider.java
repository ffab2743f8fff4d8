// Stand-in for the chat UI library's EaseCustomChatRowProvider: lets a chat screen draw some messages with its own rows.
package com.easemob.easeui.widget.chatrow;

import android.widget.BaseAdapter;

import com.easemob.chat.EMMessage;

public interface EaseCustomChatRowProvider {

	/** How many row types getCustomChatRowType may return (besides 0). */
	int getCustomChatRowTypeCount();

	/** 1..getCustomChatRowTypeCount() for a message drawn by getCustomChatRow, 0 for a default row. */
	int getCustomChatRowType(EMMessage message);

	/** The row for the message, or null for a default row. */
	EaseChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter);
}
