// Stand-in for the chat UI library's EaseTitleBar: a title bar with a back area, a title and a right-hand image button.
package com.easemob.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirito.android.park.R;

public class EaseTitleBar extends RelativeLayout {

	private final View leftLayout;
	private final View rightLayout;
	private final ImageView rightImage;
	private final TextView titleView;

	/**
	 * XML attributes such as the title and the images are ignored here, while the library's title
	 * bar reads them from attrs.
	 */
	public EaseTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.ease_widget_title_bar, this);
		leftLayout = findViewById(R.id.left_layout);
		rightLayout = findViewById(R.id.right_layout);
		rightImage = (ImageView) findViewById(R.id.right_image);
		titleView = (TextView) findViewById(R.id.title);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setTitleClickListener(OnClickListener l) {
		titleView.setOnClickListener(l);
	}

	public void setLeftLayoutClickListener(OnClickListener l) {
		leftLayout.setOnClickListener(l);
	}

	public void setRightImageResource(int resId) {
		rightImage.setImageResource(resId);
	}

	public void setRightLayoutClickListener(OnClickListener l) {
		rightLayout.setOnClickListener(l);
	}
}
