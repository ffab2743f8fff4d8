// Stand-in for the chat UI library's message rows: text, or a line naming the video or file.
package com.easemob.easeui.widget.chatrow;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.NormalFileMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VideoMessageBody;
import com.mirito.android.park.R;

public class EaseChatRowDefault extends EaseChatRow {

	private TextView contentView;

	public EaseChatRowDefault(Context context, EMMessage message, int position, BaseAdapter adapter) {
		super(context, message, position, adapter);
	}

	@Override
	protected void onInflatView() {
		inflater.inflate(message.direct == EMMessage.Direct.RECEIVE ? R.layout.ease_row_received_message
				: R.layout.ease_row_sent_message, this);
	}

	@Override
	protected void onFindViewById() {
		contentView = (TextView) findViewById(R.id.tv_chatcontent);
	}

	@Override
	protected void onSetUpView() {
		// Video and file messages appear here as a plain line of text, while the library gives
		// them their own rows with a thumbnail or file details.
		switch (message.getType()) {
		case TXT:
			contentView.setText(((TextMessageBody) message.getBody()).getMessage());
			break;
		case VIDEO:
			VideoMessageBody video = (VideoMessageBody) message.getBody();
			contentView.setText("[视频] " + video.getFileName() + " " + video.getLength() + "秒");
			break;
		case FILE:
			NormalFileMessageBody file = (NormalFileMessageBody) message.getBody();
			contentView.setText("[文件] " + file.getFileName() + " " + file.getFileSize() + "字节");
			break;
		}
	}
}
