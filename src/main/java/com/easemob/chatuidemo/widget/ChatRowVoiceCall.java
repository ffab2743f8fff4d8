/*
 * Chat list row for call records. The overrides inflate a received or sent layout chosen by
 * message direction, find the icon and text views, then fill them. onFindViewById can only find
 * the views after onInflatView has added the layout to this row. The icon follows the
 * is_video_call attribute and the text is the message body.
 */
package com.easemob.chatuidemo.widget;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.easeui.widget.chatrow.EaseChatRow;
import com.mirito.android.park.R;

/**
 * 语音、视频通话记录
 */
public class ChatRowVoiceCall extends EaseChatRow {

	private ImageView iconView;
	private TextView contentView;

	public ChatRowVoiceCall(Context context, EMMessage message, int position, BaseAdapter adapter) {
		super(context, message, position, adapter);
	}

	@Override
	protected void onInflatView() {
		inflater.inflate(message.direct == EMMessage.Direct.RECEIVE ? R.layout.ease_row_received_voice_call
				: R.layout.ease_row_sent_voice_call, this);
	}

	@Override
	protected void onFindViewById() {
		iconView = (ImageView) findViewById(R.id.iv_call_icon);
		contentView = (TextView) findViewById(R.id.tv_chatcontent);
	}

	@Override
	protected void onSetUpView() {
		// A missing attribute defaults to false, so anything not flagged as video shows the voice
		// icon.
		if (message.getBooleanAttribute("is_video_call", false)) {
			iconView.setImageResource(R.drawable.ease_chat_video_call_self);
		} else {
			iconView.setImageResource(R.drawable.ease_chat_voice_call_self);
		}
		// The cast requires a text body; its text is shown as is.
		contentView.setText(((TextMessageBody) message.getBody()).getMessage());
	}
}
