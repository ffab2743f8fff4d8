package com.easemob.chatuidemo;

import android.app.Application;

/**
 * 聊天模块的Application
 */
public class DemoApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
	}
}
