// Stand-in for the Alipay SDK's PayTask: no payment is made, so pay answers "not paid" unless a
// test has called answerPaid first; a paid answer also tells the merchant server, as the payment
// provider would, through the order's notify_url.
package com.alipay.sdk.app;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import android.app.Activity;

public class PayTask {

	private static boolean nextPaid;

	/**
	 * The activity is ignored here; the real PayTask uses it to show its payment screens.
	 */
	public PayTask(Activity activity) {
	}

	/** For tests: the next payment (one only) succeeds. */
	public static synchronized void answerPaid() {
		nextPaid = true;
	}

	private static synchronized boolean takePaid() {
		boolean paid = nextPaid;
		nextPaid = false;
		return paid;
	}

	/**
	 * Blocks like a payment would; call it off the main thread. orderInfo is the merchant's
	 * key="value"&... string (out_trade_no, total_fee, notify_url are read). Answers the raw result
	 * "resultStatus={code};memo={text};result={text}": 9000 paid, 6001 not paid, 4000 when the
	 * merchant server could not be told.
	 */
	public String pay(String orderInfo) {
		if (!takePaid()) {
			return "resultStatus={6001};memo={用户取消};result={}";
		}
		Map<String, String> order = new HashMap<String, String>();
		for (String pair : orderInfo.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				order.put(pair.substring(0, i), pair.substring(i + 1).replaceAll("^\"|\"$", ""));
			}
		}
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(order.get("notify_url")).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			String body = "out_trade_no=" + URLEncoder.encode(order.get("out_trade_no"), "UTF-8")
					+ "&total_fee=" + URLEncoder.encode(order.get("total_fee"), "UTF-8") + "&trade_status=TRADE_SUCCESS";
			OutputStream out = c.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			if (c.getResponseCode() != 200) {
				return "resultStatus={4000};memo={支付失败};result={}";
			}
			c.getInputStream().close();
		} catch (Exception e) {
			return "resultStatus={4000};memo={" + e + "};result={}";
		}
		return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
	}
}
