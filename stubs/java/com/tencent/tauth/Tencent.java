// Stand-in for the QQ SDK's Tencent: QQ sign-in is not rebuilt, so login answers "cancelled"
// unless a test has called answerWithToken first.
package com.tencent.tauth;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class Tencent {

	private static String nextToken;

	private String openId;
	private String accessToken;

	public static Tencent createInstance(String appId, Context context) {
		// appId and context are ignored here.
		return new Tencent();
	}

	/**
	 * For tests: the next login (one only) completes with this access token instead of being
	 * cancelled. The openid is openIdFor(token). null takes a pending answer back.
	 */
	public static synchronized void answerWithToken(String token) {
		nextToken = token;
	}

	/** The openid a login answered with token reports. */
	public static String openIdFor(String token) {
		return "OPENID_" + token;
	}

	private static synchronized String takeToken() {
		String token = nextToken;
		nextToken = null;
		return token;
	}

	/**
	 * Posts the answer to the main thread: onComplete with a JSONObject {ret: 0, openid,
	 * access_token, expires_in: "7776000"} when a token was set, else onCancel.
	 */
	public int login(Activity activity, String scope, final IUiListener listener) {
		final String token = takeToken();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (token == null) {
					listener.onCancel();
					return;
				}
				JSONObject response = new JSONObject();
				try {
					response.put("ret", 0);
					response.put("openid", openIdFor(token));
					response.put("access_token", token);
					response.put("expires_in", "7776000");
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
				listener.onComplete(response);
			}
		});
		// Always 0 here, however the login turns out.
		return 0;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public void setAccessToken(String token, String expiresIn) {
		// expiresIn is dropped, and neither value is read again in this class.
		this.accessToken = token;
	}

	/** The answer is posted by login itself, so there is nothing to hand on here. */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}
}
