/*
 * Sets a default title, a larger title size and equal-width buttons in its constructor. Its
 * builder methods write the base class's fields, which are read when the dialog is first built.
 */
package com.dalvenor.baselib.view.flycodialog.dialog.widget;

import android.content.Context;
import android.view.Gravity;

import com.dalvenor.baselib.view.flycodialog.animation.BaseAnimatorSet;

/**
 * 带标题“温馨提示”的确认框，按钮平分底部一行，左边是第一个按钮。
 */
public class NormalDialog extends BaseAlertDialog<NormalDialog> {

	/** 标题与正文靠左 */
	public static final int STYLE_ONE = 0;
	/** 标题与正文居中 */
	public static final int STYLE_TWO = 1;

	public NormalDialog(Context context) {
		super(context);
		mTitle = "温馨提示";
		mTitleTextSize = 22;
		mBtnsFillRow = true;
	}

	public NormalDialog style(int style) {
		// Any value other than STYLE_TWO, including unknown values, gives the left-aligned layout.
		mContentGravity = style == STYLE_TWO ? Gravity.CENTER : Gravity.CENTER_VERTICAL | Gravity.LEFT;
		return this;
	}

	/** 标题字号，单位 sp */
	public NormalDialog titleTextSize(float titleTextSize_SP) {
		mTitleTextSize = titleTextSize_SP;
		return this;
	}

	/** 按钮文字颜色，从左到右 */
	public NormalDialog btnTextColor(int... btnTextColors) {
		mBtnTextColors = btnTextColors;
		return this;
	}

	/** 按钮字号（sp），从左到右 */
	public NormalDialog btnTextSize(float... btnTextSizes) {
		mBtnTextSizes = btnTextSizes;
		return this;
	}

	/** 显示时在对话框上播放的动画 */
	public NormalDialog showAnim(BaseAnimatorSet showAnim) {
		// Played on the dialog's root every time it starts.
		mShowAnim = showAnim;
		return this;
	}
}
