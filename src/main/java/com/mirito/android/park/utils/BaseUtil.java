package com.mirito.android.park.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.mirito.android.park.Constant;

public class BaseUtil {

	public static void log(String tag, String msg) {
		if (Constant.DEBUG) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
