/*
 * Differs from the base class only in its constructor defaults: no title, buttons right-aligned at
 * their text width with no dividers, and a blue default button color.
 */
package com.dalvenor.baselib.view.flycodialog.dialog.widget;

import android.content.Context;
import android.graphics.Color;

/**
 * 只有正文的确认框，按钮（1 或 2 个）靠右排列，左边是第一个按钮。
 */
public class MaterialDialog extends BaseAlertDialog<MaterialDialog> {

	public MaterialDialog(Context context) {
		super(context);
		mBtnsFillRow = false;
		mBtnDefaultColor = Color.parseColor("#0099CC");
	}

	/** 按钮个数：1 或 2 */
	public MaterialDialog btnNum(int btnNum) {
		mBtnNum = btnNum;
		return this;
	}
}
