/*
 * Shows a non-cancelable-by-outside-touch dialog with a looping frame animation and a caption.
 * Each constructor inflates the layout and runs initView, which binds the views and starts the
 * animation.
 */
package com.mirito.android.park.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirito.android.park.R;

public class LoadingDialog extends Dialog implements DialogInterface {
	TextView txt_desc;
	String txt_descStr = "";
	Context context;
	/**等待加载动画*/
	AnimationDrawable ad;
	private ImageView wLoading;
	public LoadingDialog(Context context) {
		this(context, R.style.dialogNeed);
	}

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		this.setContentView(R.layout.activity_wait_dialog);
		initView();
	}

	public LoadingDialog(Context context, int theme, String txt_desc) {
		this(context, theme);
		this.txt_descStr = txt_desc;
		this.context = context;
		// By this point the chained constructor has already run initView with an empty caption.
		// Inflating again and rerunning initView shows the given text and restarts the animation.
		this.setContentView(R.layout.activity_wait_dialog);
		initView();
	}

	private void initView() {
		txt_desc = (TextView) findViewById(R.id.txt_desc);
		txt_desc.setText(txt_descStr);
		wLoading = (ImageView) findViewById(R.id.welcomeLoading);
		// The image's background must be an AnimationDrawable, or this cast throws.
		ad = (AnimationDrawable) wLoading.getBackground();  
		ad.start();
		setCanceledOnTouchOutside(false);
	}
	public void setText(String txt){
		txt_desc.setText(txt);
	}
}
