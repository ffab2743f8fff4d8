// Stand-in for the chat UI library's EaseChatExtendMenu: the row of extra actions ("+") under the input bar.
package com.easemob.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirito.android.park.R;

public class EaseChatExtendMenu extends LinearLayout {

	public interface EaseChatExtendMenuItemClickListener {
		void onClick(int itemId, View view);
	}

	public EaseChatExtendMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Items sit in one horizontal row here, while EaseUI lays them out in a grid.
		setOrientation(HORIZONTAL);
	}

	/** Adds an item (icon above its name); a tap calls listener.onClick(itemId, view). */
	public void registerMenuItem(int nameRes, int drawableRes, final int itemId,
			final EaseChatExtendMenuItemClickListener listener) {
		View item = LayoutInflater.from(getContext()).inflate(R.layout.ease_chat_menu_item, this, false);
		((ImageView) item.findViewById(R.id.image)).setImageResource(drawableRes);
		((TextView) item.findViewById(R.id.text)).setText(nameRes);
		item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(itemId, v);
				}
			}
		});
		addView(item);
	}
}
