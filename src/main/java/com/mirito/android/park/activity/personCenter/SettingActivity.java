/*
 * Settings screen whose feedback and logout entries go through one click handler by view id. The
 * logout entry is hidden when BaseApplication has no current user; choosing it clears the login
 * through BaseApplication, shows a toast and closes.
 */
package com.mirito.android.park.activity.personCenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mirito.android.park.BaseApplication;
import com.mirito.android.park.R;
import com.mirito.android.park.activity.BaseActivity;
import com.mirito.android.park.utils.BaseUtil;

/**
 * 设置：意见反馈、退出登录（只在已登录时显示）
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		((TextView) findViewById(R.id.title_txt)).setText("设置");
		findViewById(R.id.ib_back).setOnClickListener(this);
		findViewById(R.id.rl_feedback).setOnClickListener(this);
		TextView exit_txt = (TextView) findViewById(R.id.exit_txt);
		exit_txt.setOnClickListener(this);
		// Visibility is decided once, in onCreate, and is not rechecked if the login changes while
		// the screen is open.
		exit_txt.setVisibility(BaseApplication.getInstance().currentUser == null ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.rl_feedback:
			startActivity(new Intent(this, FeedbackActivity.class));
			break;
		case R.id.exit_txt:
			BaseApplication.getInstance().exitLogin();
			BaseUtil.showToast(this, "已退出登录");
			finish();
			break;
		default:
			break;
		}
	}
}
