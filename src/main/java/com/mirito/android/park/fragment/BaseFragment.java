/*
 * Base for the app's fragments: notLogin broadcasts Constant.AUTO_LOGIN_ACTION through the host
 * activity whenever a non-empty server message contains "登录".
 */
package com.mirito.android.park.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.TextView;

import com.mirito.android.park.Constant;

public abstract class BaseFragment extends Fragment{
    TextView titleTextView;//标题栏控件

	public void notLogin(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			if (msg.contains("登录")) {
				Intent i = new Intent(Constant.AUTO_LOGIN_ACTION);
				getActivity().sendBroadcast(i);
			}
		}
	}
}
