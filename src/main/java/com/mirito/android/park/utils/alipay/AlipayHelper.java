/*
 * Runs the blocking Alipay PayTask off the main thread. The raw result string is delivered to the
 * caller's Handler as a message, and the caller can then parse it with PayResult. The message is
 * handled on that Handler's own looper thread.
 */
package com.mirito.android.park.utils.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * 调起支付宝支付
 */
public class AlipayHelper {
	/** 支付结果消息 */
	public static final int SDK_PAY_FLAG = 1;

	/**
	 * 在子线程中支付（支付会阻塞），原始结果字符串以 what=1 发给 handler
	 */
	public static void pay(final Activity activity, final String orderInfo, final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// pay() blocks until the user finishes or leaves the payment flow. That is why it
				// runs in a new thread and never on the UI thread.
				String result = new PayTask(activity).pay(orderInfo);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}).start();
	}
}
