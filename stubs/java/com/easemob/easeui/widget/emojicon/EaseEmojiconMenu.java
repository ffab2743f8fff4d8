// Stand-in for the chat UI library's EaseEmojiconMenu: shows each added emoji group as a row of tappable emojis.
package com.easemob.easeui.widget.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.easeui.domain.EaseEmojicon;
import com.easemob.easeui.domain.EaseEmojiconGroupEntity;

public class EaseEmojiconMenu extends EaseEmojiconMenuBase {

	public EaseEmojiconMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/** Adds a row with the group's emojis; tapping one hands it to the listener. */
	public void addEmojiconGroup(EaseEmojiconGroupEntity group) {
		float density = getResources().getDisplayMetrics().density;
		HorizontalScrollView scroll = new HorizontalScrollView(getContext());
		LinearLayout row = new LinearLayout(getContext());
		for (final EaseEmojicon e : group.getEmojiconList()) {
			TextView v = new TextView(getContext());
			v.setText(e.getEmojiText());
			v.setTextSize(24);
			v.setGravity(Gravity.CENTER);
			v.setMinWidth((int) (44 * density));
			v.setMinHeight((int) (44 * density));
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						listener.onExpressionClicked(e);
					}
				}
			});
			row.addView(v);
		}
		scroll.addView(row);
		addView(scroll);
	}
}
