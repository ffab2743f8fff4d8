// Stand-in for the chat UI library's EaseEmojiconMenuBase: the emoji panel of the input bar, as the input bar sees it.
package com.easemob.easeui.widget.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.easemob.easeui.domain.EaseEmojicon;

public abstract class EaseEmojiconMenuBase extends LinearLayout {

	public interface EaseEmojiconMenuListener {
		void onExpressionClicked(EaseEmojicon emojicon);
	}

	protected EaseEmojiconMenuListener listener;

	public EaseEmojiconMenuBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setEmojiconMenuListener(EaseEmojiconMenuListener listener) {
		this.listener = listener;
	}
}
