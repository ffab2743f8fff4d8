/*
 * A Button that swaps its label while work is in progress. The first setProgress call saves the
 * current label, a value strictly between 0 and 100 shows the busy text, and 0 or 100 puts the
 * saved label back.
 */
package com.mirito.android.park.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 带进度状态的按钮：进度在0到100之间时显示处理中
 */
public class ActionProcessButton extends Button {

	public enum Mode {
		PROGRESS, ENDLESS
	}

	private Mode mode = Mode.ENDLESS;
	private CharSequence normalText;

	public ActionProcessButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setProgress(int progress) {
		// The label is captured only once. If the text is changed with setText after the first
		// call, it will not be the label that gets restored.
		if (normalText == null) {
			normalText = getText();
		}
		if (progress > 0 && progress < 100) {
			// ENDLESS, the default mode, shows a fixed busy text. PROGRESS shows the number, for
			// example "50%" for 50.
			setText(mode == Mode.ENDLESS ? "处理中..." : progress + "%");
		} else {
			setText(normalText);
		}
	}
}
