/*
 * Base activity that lets screens forward a server's must-log-in message as a broadcast;
 * BottomTabActivity listens for it and opens the login screen.
 */
package com.mirito.android.park.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.mirito.android.park.Constant;

public class BaseActivity extends Activity {

	/**
	 * 服务端提示需要登录时，通知首页打开登录
	 */
	public void notLogin(String msg) {
		// A plain substring test for 登录 in the server message; null or empty messages are ignored.
		if (!TextUtils.isEmpty(msg) && msg.contains("登录")) {
			sendBroadcast(new Intent(Constant.AUTO_LOGIN_ACTION));
		}
	}
}
