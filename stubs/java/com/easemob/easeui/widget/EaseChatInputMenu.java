// Stand-in for the chat UI library's EaseChatInputMenu: the input bar (text, send, emoji panel, "+" extra actions).
package com.easemob.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.easemob.easeui.domain.EaseEmojicon;
import com.easemob.easeui.widget.emojicon.EaseEmojiconMenuBase;
import com.mirito.android.park.R;

public class EaseChatInputMenu extends LinearLayout {

	/**
	 * This stub's listener has only onSendMessage, while the library's also reports big-emoji taps
	 * and press-to-talk touches.
	 */
	public interface ChatInputMenuListener {
		/** The send button was pressed with this non-empty text. */
		void onSendMessage(String content);
	}

	private final EditText editText;
	private final View extendMenuContainer;
	private final EaseChatExtendMenu extendMenu;
	private final EaseEmojiconMenuBase emojiconMenu;
	private ChatInputMenuListener listener;

	/**
	 * The views are found and wired here in the constructor, while the library's input bar is set
	 * up by calling init, which this stub does not have.
	 */
	public EaseChatInputMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.ease_widget_chat_input_menu, this);
		editText = (EditText) findViewById(R.id.et_sendmessage);
		extendMenuContainer = findViewById(R.id.extend_menu_container);
		extendMenu = (EaseChatExtendMenu) findViewById(R.id.extend_menu);
		emojiconMenu = (EaseEmojiconMenuBase) findViewById(R.id.emojicon);
		findViewById(R.id.btn_send).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String s = editText.getText().toString();
				if (s.trim().length() > 0 && listener != null) {
					editText.setText("");
					listener.onSendMessage(s);
				}
			}
		});
		findViewById(R.id.btn_more).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean show = extendMenuContainer.getVisibility() != VISIBLE;
				hideExtendMenuContainer();
				if (show) {
					extendMenuContainer.setVisibility(VISIBLE);
					extendMenu.setVisibility(VISIBLE);
				}
			}
		});
		findViewById(R.id.iv_face_normal).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean show = extendMenuContainer.getVisibility() != VISIBLE || emojiconMenu.getVisibility() != VISIBLE;
				hideExtendMenuContainer();
				if (show) {
					extendMenuContainer.setVisibility(VISIBLE);
					emojiconMenu.setVisibility(VISIBLE);
				}
			}
		});
		emojiconMenu.setEmojiconMenuListener(new EaseEmojiconMenuBase.EaseEmojiconMenuListener() {
			@Override
			public void onExpressionClicked(EaseEmojicon emojicon) {
				editText.append(emojicon.getEmojiText());
			}
		});
	}

	public void setChatInputMenuListener(ChatInputMenuListener listener) {
		this.listener = listener;
	}

	public EaseEmojiconMenuBase getEmojiconMenu() {
		return emojiconMenu;
	}

	public void registerExtendMenuItem(int nameRes, int drawableRes, int itemId,
			EaseChatExtendMenu.EaseChatExtendMenuItemClickListener listener) {
		extendMenu.registerMenuItem(nameRes, drawableRes, itemId, listener);
	}

	/** Closes the extra actions and the emoji panel. */
	public void hideExtendMenuContainer() {
		extendMenuContainer.setVisibility(GONE);
		extendMenu.setVisibility(GONE);
		emojiconMenu.setVisibility(GONE);
	}
}
