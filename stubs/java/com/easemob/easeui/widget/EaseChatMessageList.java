// Stand-in for the chat UI library's EaseChatMessageList: the list of a conversation's messages, one row each.
package com.easemob.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.widget.chatrow.EaseChatRow;
import com.easemob.easeui.widget.chatrow.EaseChatRowDefault;
import com.easemob.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.mirito.android.park.R;

import java.util.ArrayList;
import java.util.List;

public class EaseChatMessageList extends RelativeLayout {

	/** Taps on a row's parts. */
	public interface MessageListItemClickListener {
		/** true when the tap was handled */
		boolean onBubbleClick(EMMessage message);

		void onBubbleLongClick(EMMessage message);

		void onUserAvatarClick(String username);
	}

	private final ListView listView;
	private final MessageAdapter adapter = new MessageAdapter();
	private EMConversation conversation;
	private EaseCustomChatRowProvider customRowProvider;
	private MessageListItemClickListener itemClickListener;
	private List<EMMessage> messages = new ArrayList<EMMessage>();

	public EaseChatMessageList(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.ease_chat_message_list, this);
		listView = (ListView) findViewById(R.id.list);
	}

	/** Shows the conversation's messages; rows the provider (may be null) does not make are the default rows. */
	public void init(EMConversation conversation, EaseCustomChatRowProvider customRowProvider) {
		this.conversation = conversation;
		this.customRowProvider = customRowProvider;
		listView.setAdapter(adapter);
		refreshSelectLast();
	}

	public void setItemClickListener(MessageListItemClickListener listener) {
		itemClickListener = listener;
	}

	/** Reloads the messages from the conversation. */
	public void refresh() {
		messages = conversation.getAllMessages();
		adapter.notifyDataSetChanged();
	}

	/** Reloads and scrolls to the newest message. */
	public void refreshSelectLast() {
		refresh();
		if (!messages.isEmpty()) {
			listView.setSelection(messages.size() - 1);
		}
	}

	private class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public EMMessage getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/** 0 for default rows, the provider's types (1..count) for its own rows. */
		@Override
		public int getViewTypeCount() {
			// EaseUI's adapter gives each built-in message kind and direction its own view type;
			// here every default row shares type 0.
			return 1 + (customRowProvider == null ? 0 : customRowProvider.getCustomChatRowTypeCount());
		}

		@Override
		public int getItemViewType(int position) {
			return customRowProvider == null ? 0 : customRowProvider.getCustomChatRowType(getItem(position));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EMMessage message = getItem(position);
			EaseChatRow row = customRowProvider == null ? null : customRowProvider.getCustomChatRow(message, position, this);
			if (row == null) {
				// A new row is built on every call and convertView is ignored, while EaseUI's
				// adapter reuses the row it is given and only binds it to the message.
				row = new EaseChatRowDefault(getContext(), message, position, this);
			}
			row.setUpView(itemClickListener);
			return row;
		}
	}
}
