// Stand-in for the push SDK's PushManager: an in-memory push service that binds the app and hands
// out a channel id.
package com.baidu.android.pushservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PushManager {

	/** The app id every bind answers with. */
	public static final String APP_ID = "1000001";
	/** The channel id every bind answers with (one device, one channel). */
	public static final String CHANNEL_ID = "3600000000000000001";

	public interface BindCallback {
		/** errorCode 0 means bound. */
		void onBind(int errorCode, String appId, String channelId);
	}

	/** Binds at once: posts onBind(0, APP_ID, CHANNEL_ID) to the main thread. */
	public static void startWork(Context context, String apiKey, final BindCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onBind(0, APP_ID, CHANNEL_ID);
			}
		});
	}
}
