/*
 * Builds, shows and returns the loading dialog in one static call: it inflates the progress_hud
 * layout, fills in or hides the message line, applies the cancel settings, centers the window, and
 * only after show() starts the spinner animation on the icon.
 */
package com.dalvenor.baselib.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvenor.baselib.R;

/**
 * 加载提示框：转动的图标加一行文字。
 */
public class ProgressHUD extends Dialog {

	public ProgressHUD(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 显示加载框。indeterminate 不起作用（图标一直转动）；cancelable 为 true 时返回键可取消，取消时回调 cancelListener。
	 */
	public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		ProgressHUD dialog = new ProgressHUD(context, R.style.ProgressHUD);
		dialog.setTitle("");
		dialog.setContentView(R.layout.progress_hud);
		TextView messageView = (TextView) dialog.findViewById(R.id.message);
		// An empty or null message hides the text view with GONE, so it takes no space and only
		// the spinner remains.
		if (TextUtils.isEmpty(message)) {
			messageView.setVisibility(View.GONE);
		} else {
			messageView.setText(message);
		}
		dialog.setCancelable(cancelable);
		// Touches outside never cancel, even when cancelable is true; only the back key can.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(cancelListener);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		dialog.show();
		// The spinner is looked up and animated after show(), so the returned dialog is already on
		// screen when the icon starts turning.
		ImageView spinner = (ImageView) dialog.findViewById(R.id.spinnerImageView);
		spinner.startAnimation(AnimationUtils.loadAnimation(context, R.anim.spinner));
		return dialog;
	}
}
