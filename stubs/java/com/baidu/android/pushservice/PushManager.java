// Stand-in for the push SDK's PushManager: an in-memory push service that binds the app and hands
// out a channel id.
package com.baidu.android.pushservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Random;

public class PushManager {

	/** This device's channel, handed out on its first bind. */
	private static String channelId;

	public interface BindCallback {
		/** errorCode 0 means bound. */
		void onBind(int errorCode, String appId, String channelId);
	}

	/** Binds at once: posts onBind(0, the app id of apiKey, this device's channel id) to the main thread. */
	public static void startWork(Context context, final String apiKey, final BindCallback callback) {
		// The channel id is made up locally here, and the app id below is derived from the api
		// key's hash; the real service issues both.
		if (channelId == null) {
			channelId = String.valueOf(Math.abs(new Random().nextLong()));
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onBind(0, String.valueOf(Math.abs(apiKey.hashCode())), channelId);
			}
		});
	}
}
