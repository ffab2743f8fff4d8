// Stand-in for the chat UI library's EaseChatRow: one message row (time, avatar, bubble); subclasses fill the bubble.
package com.easemob.easeui.widget.chatrow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.easemob.easeui.widget.EaseChatMessageList.MessageListItemClickListener;
import com.easemob.util.DateUtils;
import com.mirito.android.park.R;

import java.util.Date;

public abstract class EaseChatRow extends LinearLayout {

	protected final LayoutInflater inflater;
	protected final EMMessage message;
	protected View userAvatarView;
	protected View bubbleLayout;

	public EaseChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
		super(context);
		this.inflater = LayoutInflater.from(context);
		this.message = message;
		setOrientation(VERTICAL);
		onInflatView();
		userAvatarView = findViewById(R.id.iv_userhead);
		bubbleLayout = findViewById(R.id.bubble);
		onFindViewById();
	}

	/** Inflates the row's layout into this view (it holds timestamp, iv_userhead and bubble). */
	protected abstract void onInflatView();

	protected abstract void onFindViewById();

	/** Shows the message in the bubble. */
	protected abstract void onSetUpView();

	/** Fills the row and wires its taps: the bubble (tap, long press) and the avatar. */
	public void setUpView(final MessageListItemClickListener itemClickListener) {
		((TextView) findViewById(R.id.timestamp)).setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
		if (itemClickListener != null) {
			bubbleLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					itemClickListener.onBubbleClick(message);
				}
			});
			bubbleLayout.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					itemClickListener.onBubbleLongClick(message);
					return true;
				}
			});
			userAvatarView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					itemClickListener.onUserAvatarClick(message.getFrom());
				}
			});
		}
		onSetUpView();
	}
}
