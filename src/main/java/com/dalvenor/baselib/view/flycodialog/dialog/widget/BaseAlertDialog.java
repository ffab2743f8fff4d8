/*
 * Builds the alert's view tree in code from protected fields, which subclasses preset in their
 * constructors and change through builder methods. onCreate adds an optional title, the content,
 * an optional divider and the button bar to a rounded white root. onStart plays the optional show
 * animation on that root. Each button keeps its index, and its handler looks up that index in the
 * listener array at click time.
 */
package com.dalvenor.baselib.view.flycodialog.dialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvenor.baselib.view.flycodialog.animation.BaseAnimatorSet;
import com.dalvenor.baselib.view.flycodialog.dialog.listener.OnBtnClickL;

/**
 * NormalDialog 与 MaterialDialog 共用的提示框：可选标题、正文、一排按钮（从左到右）。
 * 链式方法返回子类自身类型。界面在第一次 show() 时按当时的设置建立；按钮回调在点击时才读取，
 * 所以 show() 之后再 setOnBtnClickL 也有效。没有设置回调的按钮点击后关闭对话框。
 */
public abstract class BaseAlertDialog<T extends BaseAlertDialog<T>> extends Dialog {

	/**
	 * When null, no title row is added.
	 */
	protected String mTitle;
	/** 标题字号，单位 sp */
	protected float mTitleTextSize = 18;
	protected String mContent;
	protected int mContentGravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
	protected int mBtnNum = 2;
	protected String[] mBtnTexts = { "取消", "确定" };
	/**
	 * Colors are taken by button index; buttons past the end of the array use mBtnDefaultColor.
	 */
	protected int[] mBtnTextColors = {};
	/** 按钮字号，单位 sp */
	protected float[] mBtnTextSizes = {};
	protected int mBtnDefaultColor = Color.parseColor("#383838");
	/** true：按钮平分底部一行（中间有分隔线）；false：按钮靠右排列 */
	protected boolean mBtnsFillRow = true;
	protected BaseAnimatorSet mShowAnim;
	private OnBtnClickL[] mBtnClickLs = {};
	private LinearLayout mRoot;

	public BaseAlertDialog(Context context) {
		super(context);
	}

	@SuppressWarnings("unchecked")
	protected T self() {
		return (T) this;
	}

	public T content(String content) {
		mContent = content;
		return self();
	}

	/** 按钮文字，从左到右 */
	public T btnText(String... btnTexts) {
		mBtnTexts = btnTexts;
		return self();
	}

	/** 按钮回调，从左到右与按钮一一对应 */
	public void setOnBtnClickL(OnBtnClickL... onBtnClickLs) {
		// Replaces the whole array. A null entry, or a missing one when fewer listeners than
		// buttons are passed, leaves that button on the default dismiss.
		mBtnClickLs = onBtnClickLs;
	}

	/** 直接关闭对话框 */
	public void superDismiss() {
		// Calls Dialog.dismiss directly, skipping any dismiss override.
		super.dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Context context = getContext();
		mRoot = new LinearLayout(context);
		mRoot.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(dp(5));
		mRoot.setBackground(bg);

		if (mTitle != null) {
			TextView title = new TextView(context);
			title.setText(mTitle);
			title.setTextColor(Color.parseColor("#222222"));
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTitleTextSize);
			title.setGravity(mContentGravity);
			title.setPadding(dp(20), dp(15), dp(20), 0);
			mRoot.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		TextView content = new TextView(context);
		content.setText(mContent);
		content.setTextColor(Color.parseColor("#383838"));
		content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		content.setGravity(mContentGravity);
		content.setMinHeight(dp(60));
		content.setPadding(dp(20), dp(15), dp(20), dp(15));
		mRoot.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		if (mBtnsFillRow) {
			View line = new View(context);
			line.setBackgroundColor(Color.parseColor("#DCDCDC"));
			mRoot.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		LinearLayout btnBar = new LinearLayout(context);
		btnBar.setOrientation(LinearLayout.HORIZONTAL);
		btnBar.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		// Shows the smaller of mBtnNum and the number of texts. For example, btnNum(1) with the
		// two default texts shows only the left button.
		int num = Math.min(mBtnNum, mBtnTexts.length);
		for (int i = 0; i < num; i++) {
			// In fill-row mode, a 1 px vertical divider goes before every button except the first.
			if (i > 0 && mBtnsFillRow) {
				View line = new View(context);
				line.setBackgroundColor(Color.parseColor("#DCDCDC"));
				btnBar.addView(line, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
			}
			// Fill-row buttons get width 0 and weight 1, so they split the row equally. Otherwise
			// each button wraps its text, and the bar's right gravity pushes the group to the
			// right.
			btnBar.addView(createButton(i), mBtnsFillRow
					? new LinearLayout.LayoutParams(0, dp(45), 1)
					: new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(45)));
		}
		mRoot.addView(btnBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		setContentView(mRoot);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// The window is 85% of the screen width; a 1080 px screen gives 918 px.
		getWindow().setLayout((int) (dm.widthPixels * 0.85f), ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private TextView createButton(final int index) {
		TextView btn = new TextView(getContext());
		btn.setText(mBtnTexts[index]);
		btn.setGravity(Gravity.CENTER);
		btn.setTextColor(index < mBtnTextColors.length ? mBtnTextColors[index] : mBtnDefaultColor);
		// The size falls back to 15 sp where the size array is shorter than the button count.
		btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, index < mBtnTextSizes.length ? mBtnTextSizes[index] : 15);
		btn.setPadding(dp(15), 0, dp(15), 0);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A listener replaces dismiss, so the dialog closes only if the listener closes
				// it.
				if (index < mBtnClickLs.length && mBtnClickLs[index] != null) {
					mBtnClickLs[index].onBtnClick();
				} else {
					dismiss();
				}
			}
		});
		return btn;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so the animation plays each time the dialog is shown.
		if (mShowAnim != null) {
			mShowAnim.playOn(mRoot);
		}
	}

	private int dp(float dp) {
		return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
	}
}
