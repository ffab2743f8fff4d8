// Stand-in for the chat UI library's EaseChatFragment: a chat with one user (or a group or chat room) through the
// chat service stand-in: title bar, message list, input bar with its extra actions; sends text, video and files and
// forwards the message named by the "forward_msg_id" argument when first shown.
package com.easemob.easeui.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatRoom;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.NormalFileMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VideoMessageBody;
import com.easemob.easeui.widget.EaseChatExtendMenu;
import com.easemob.easeui.widget.EaseChatInputMenu;
import com.easemob.easeui.widget.EaseChatMessageList;
import com.easemob.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.mirito.android.park.R;

import java.io.File;

public class EaseChatFragment extends EaseBaseFragment {

	/** What the chat screen asks of its owner. */
	public interface EaseChatFragmentListener {
		/** Called with each outgoing message before it is sent. */
		void onSetMessageAttributes(EMMessage message);

		/** The title of a group or chat room was tapped. */
		void onEnterToChatDetails();

		void onAvatarClick(String username);

		/** true when the tap was handled */
		boolean onMessageBubbleClick(EMMessage message);

		/** contextMenuMessage holds the message. */
		void onMessageBubbleLongClick(EMMessage message);

		/** true when the owner handled the extra action */
		boolean onExtendMenuItemClick(int itemId, View view);

		/** Rows for some messages, or null. */
		EaseCustomChatRowProvider onSetCustomChatRowProvider();
	}

	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;
	public static final int CHATTYPE_CHATROOM = 3;

	/** argument "chatType": 1 single (default), 2 group, 3 chat room */
	protected int chatType;
	/** argument "userId": the partner's chat id, or the group's or chat room's id */
	protected String toChatUsername;
	protected EaseChatMessageList messageList;
	protected EaseChatInputMenu inputMenu;
	protected EMConversation conversation;
	protected ClipboardManager clipboard;
	/** the message last long-pressed */
	protected EMMessage contextMenuMessage;
	protected MyItemClickListener extendMenuItemClickListener;
	protected EaseChatFragmentListener chatFragmentListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ease_fragment_chat, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Bundle fragmentArgs = getArguments();
		chatType = fragmentArgs.getInt("chatType", CHATTYPE_SINGLE);
		toChatUsername = fragmentArgs.getString("userId");
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState == null) {
			forwardMessage(fragmentArgs.getString("forward_msg_id"));
		}
	}

	@Override
	protected void initView() {
		messageList = (EaseChatMessageList) getView().findViewById(R.id.message_list);
		inputMenu = (EaseChatInputMenu) getView().findViewById(R.id.input_menu);
		extendMenuItemClickListener = new MyItemClickListener();
		registerExtendMenuItem();
		clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		inputMenu.setChatInputMenuListener(new EaseChatInputMenu.ChatInputMenuListener() {
			@Override
			public void onSendMessage(String content) {
				sendTextMessage(content);
			}
		});
	}

	@Override
	protected void setUpView() {
		titleBar.setTitle(toChatUsername);
		if (chatType == CHATTYPE_GROUP) {
			EMGroup group = EMGroupManager.getInstance().getGroup(toChatUsername);
			if (group != null) {
				titleBar.setTitle(group.getGroupName());
			}
		} else if (chatType == CHATTYPE_CHATROOM && EMChatManager.getInstance().isConnected()) {
			// The room is joined at once here, while EaseUI joins it through an asynchronous
			// callback before setting up the list.
			EMChatRoom room = EMChatManager.getInstance().joinChatRoom(toChatUsername);
			titleBar.setTitle(room.getName());
		}
		if (chatType != CHATTYPE_SINGLE) {
			titleBar.setTitleClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (chatFragmentListener != null) {
						chatFragmentListener.onEnterToChatDetails();
					}
				}
			});
		}
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		messageList.init(conversation, chatFragmentListener == null ? null : chatFragmentListener.onSetCustomChatRowProvider());
		messageList.setItemClickListener(new EaseChatMessageList.MessageListItemClickListener() {
			@Override
			public boolean onBubbleClick(EMMessage message) {
				return chatFragmentListener != null && chatFragmentListener.onMessageBubbleClick(message);
			}

			@Override
			public void onBubbleLongClick(EMMessage message) {
				contextMenuMessage = message;
				if (chatFragmentListener != null) {
					chatFragmentListener.onMessageBubbleLongClick(message);
				}
			}

			@Override
			public void onUserAvatarClick(String username) {
				if (chatFragmentListener != null) {
					chatFragmentListener.onAvatarClick(username);
				}
			}
		});
	}

	/** Shows messages that arrived while the screen was away (e.g. a call record). */
	@Override
	public void onResume() {
		super.onResume();
		if (conversation != null) {
			messageList.refresh();
		}
	}

	public void setChatFragmentListener(EaseChatFragmentListener listener) {
		chatFragmentListener = listener;
	}

	/** Registers the input bar's extra actions; the base offers none of its own, subclasses add theirs. */
	protected void registerExtendMenuItem() {
	}

	/** Sends a text message to the partner. */
	protected void sendTextMessage(String content) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(content));
		message.setReceipt(toChatUsername);
		sendMessage(message);
	}

	/** Sends a video (its path, thumbnail path and length in seconds). */
	protected void sendVideoMessage(String videoPath, String thumbPath, int videoLength) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VIDEO);
		message.addBody(new VideoMessageBody(new File(videoPath), thumbPath, videoLength));
		message.setReceipt(toChatUsername);
		sendMessage(message);
	}

	/** Sends the file behind a file:// or content:// uri; a toast when there is no such file. */
	protected void sendFileByUri(Uri uri) {
		String filePath = null;
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			Cursor cursor = getActivity().getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA },
					null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					filePath = cursor.getString(0);
				}
				cursor.close();
			}
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			filePath = uri.getPath();
		}
		if (filePath == null || !new File(filePath).exists()) {
			Toast.makeText(getActivity(), "文件不存在", Toast.LENGTH_SHORT).show();
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.FILE);
		message.addBody(new NormalFileMessageBody(new File(filePath)));
		message.setReceipt(toChatUsername);
		sendMessage(message);
	}

	/** Sends a copy of the logged-in user's message with that id (nothing when there is none). */
	protected void forwardMessage(String forwardMsgId) {
		if (TextUtils.isEmpty(forwardMsgId)) {
			return;
		}
		EMMessage forward = EMChatManager.getInstance().getMessage(forwardMsgId);
		if (forward == null) {
			return;
		}
		EMMessage message = EMMessage.createSendMessage(forward.getType());
		message.addBody(forward.getBody());
		message.setReceipt(toChatUsername);
		sendMessage(message);
	}

	/**
	 * Refused with a toast while not connected to the chat service; otherwise the owner sets its attributes, the
	 * message is sent and the list shows it.
	 */
	protected void sendMessage(EMMessage message) {
		if (!EMChatManager.getInstance().isConnected()) {
			Toast.makeText(getActivity(), R.string.not_connect_to_server, Toast.LENGTH_SHORT).show();
			return;
		}
		if (chatType == CHATTYPE_GROUP) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		} else if (chatType == CHATTYPE_CHATROOM) {
			message.setChatType(EMMessage.ChatType.ChatRoom);
		}
		if (chatFragmentListener != null) {
			chatFragmentListener.onSetMessageAttributes(message);
		}
		EMChatManager.getInstance().sendMessage(message);
		messageList.refreshSelectLast();
	}

	/** Hands the input bar's extra actions to the owner first. */
	protected class MyItemClickListener implements EaseChatExtendMenu.EaseChatExtendMenuItemClickListener {
		@Override
		public void onClick(int itemId, View view) {
			if (chatFragmentListener != null) {
				// The returned flag is ignored: EaseUI's fragment falls back to its own camera,
				// album and location actions when the owner returns false, but this stub registers
				// and handles none.
				chatFragmentListener.onExtendMenuItemClick(itemId, view);
			}
		}
	}
}
