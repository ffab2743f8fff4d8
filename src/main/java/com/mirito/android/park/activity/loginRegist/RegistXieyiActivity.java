/*
 * Registration agreement screen: sets the activity_regist_tip layout and title and closes on the
 * back button.
 */
package com.mirito.android.park.activity.loginRegist;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mirito.android.park.R;
import com.mirito.android.park.activity.BaseActivity;

/**
 * 注册协议
 */
public class RegistXieyiActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_tip);
		((TextView) findViewById(R.id.title_txt)).setText("注册协议");
		findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
