/*
 * Run when a dialog button is tapped, in place of the dialog's default dismiss.
 */
package com.dalvenor.baselib.view.flycodialog.dialog.listener;

/** 对话框按钮的点击回调。 */
public interface OnBtnClickL {
	void onBtnClick();
}
