// Stand-in for the chat SDK's EMChat: starts the in-memory chat service with the application's context.
package com.easemob.chat;

import android.content.Context;

public class EMChat {

	private static final EMChat INSTANCE = new EMChat();

	private Context appContext;

	public static EMChat getInstance() {
		return INSTANCE;
	}

	/** Keeps the application context (PathUtil puts the chat's files under its files directory). */
	public void init(Context context) {
		// Unlike the SDK's init, which reads the app key from the manifest and starts the SDK,
		// this only keeps the context.
		appContext = context.getApplicationContext();
	}

	public Context getAppContext() {
		return appContext;
	}
}
