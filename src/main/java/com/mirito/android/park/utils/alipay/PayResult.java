/*
 * Parses the raw string that PayTask returns into resultStatus and result. Keys that are not
 * known, such as memo, are skipped. A key that is missing, or null input, leaves its field null.
 */
package com.mirito.android.park.utils.alipay;

/**
 * 支付宝同步返回结果：resultStatus={..};memo={..};result={..}
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		// Splitting on "};" turns "resultStatus={A};memo={};result={B}" into "resultStatus={A",
		// "memo={" and "result={B}". Only the last piece still carries a "}", which is trimmed
		// below. A value that itself contains "};" would be cut apart.
		for (String part : rawResult.split("\\};")) {
			int i = part.indexOf("={");
			if (i < 0) {
				continue;
			}
			String key = part.substring(0, i);
			String value = part.substring(i + 2);
			if (value.endsWith("}")) {
				value = value.substring(0, value.length() - 1);
			}
			if (key.equals("resultStatus")) {
				resultStatus = value;
			} else if (key.equals("result")) {
				result = value;
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
