/*
 * Initializes the chat library's singleton in onCreate, before any activity uses it.
 */
package com.easemob.chatuidemo;

import android.app.Application;

import com.easemob.chat.EMChat;

/**
 * 聊天模块的Application
 */
public class DemoApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		//启动聊天服务
		EMChat.getInstance().init(this);
	}
}
