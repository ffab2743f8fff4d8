/*
 * Signs in to the chat service with the given id and password and only logs the outcome; callers
 * get no callback, so they cannot learn from here whether login succeeded.
 */
package com.easemob.chatuidemo.utils;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.mirito.android.park.utils.BaseUtil;

/**
 * 登录聊天服务
 */
public class EMLoginUtil {

	public static void autoLogin(Context context, String easemobId, String easemobPwd, String nick) {
		// Returns at once; success, or the server's error message, is written to the log under
		// "chat login".
		EMChatManager.getInstance().login(easemobId, easemobPwd, new EMCallBack() {

			@Override
			public void onSuccess() {
				BaseUtil.log("chat login", "success");
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String message) {
				BaseUtil.log("chat login", message);
			}
		});
	}
}
