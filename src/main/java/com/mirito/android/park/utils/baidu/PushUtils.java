/*
 * Starts the Baidu push service with a bind callback. When binding succeeds, with errorCode 0,
 * BindDeviceTask sends the device type, app id and channel id to BindDeviceService on a background
 * thread. A failed bind does nothing, and the server's answer is only logged.
 */
package com.mirito.android.park.utils.baidu;

import android.content.Context;
import android.os.AsyncTask;

import com.baidu.android.pushservice.PushManager;
import com.mirito.android.park.entity.ResultDataVO;
import com.mirito.android.park.service.BindDeviceService;
import com.mirito.android.park.utils.BaseUtil;

/**
 * 百度推送：取得推送通道后绑定到当前用户
 */
public class PushUtils {

	/** 百度推送中Android设备的类型 */
	private static final String DEVICE_TYPE = "3";

	public static void bindBaiduPush(Context context, String userid, String sign) {
		PushManager.startWork(context, "YOUR_BAIDU_API_KEY", new PushManager.BindCallback() {

			@Override
			public void onBind(int errorCode, String appId, String channelId) {
				if (errorCode == 0) {
					new BindDeviceTask().execute(DEVICE_TYPE, appId, channelId);
				}
			}
		});
	}

	/**
	 * Passes its params through unchanged in the order DEVICE_TYPE, appId, channelId. The order is
	 * the one that BindDeviceService.getResult receives.
	 */
	static class BindDeviceTask extends AsyncTask<String, Integer, ResultDataVO> {

		@Override
		protected ResultDataVO doInBackground(String... params) {
			return new BindDeviceService().getResult(params);
		}

		@Override
		protected void onPostExecute(ResultDataVO result) {
			// Runs on the UI thread after the request. The outcome goes only to the debug log, so
			// a failed bind is not retried.
			BaseUtil.log("bind device", result.isSuccess() + "");
		}
	}
}
