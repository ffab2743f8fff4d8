/*
 * Registers device identifiers with the server. getResult sends device_type, app_id and channel_id
 * from its three arguments, plus the stored sign, as form fields in one blocking POST to
 * BindDeviceUrl. It then copies the JSON success flag onto a ResultDataVO and, on failure, the
 * server message too.
 */
package com.mirito.android.park.service;

import com.mirito.android.park.BaseApplication;
import com.mirito.android.park.Constant;
import com.mirito.android.park.entity.ResultDataVO;
import com.mirito.android.park.utils.BaseJsonObj;
import com.mirito.android.park.utils.BaseUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BindDeviceService implements HttpClientService<ResultDataVO> {

	@Override
	public ResultDataVO getResult(String... params) {
		ResultDataVO result = new ResultDataVO();
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("operate", "POST"));
		valuePairs.add(new BasicNameValuePair("device_type", params[0]));
		valuePairs.add(new BasicNameValuePair("app_id", params[1]));
		valuePairs.add(new BasicNameValuePair("channel_id", params[2]));

		// 凭证，密钥
		valuePairs.add(new BasicNameValuePair("sign",
				BaseApplication.getInstance().sign));

		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(valuePairs);
		HttpUtils http = new HttpUtils();
		try {
			ResponseStream rs = http.sendSync(HttpRequest.HttpMethod.POST,
					Constant.BindDeviceUrl, requestParams);
			BaseUtil.log("BindDevice", rs.readString());
			BaseJsonObj jsonObject = new BaseJsonObj(rs.readString());
			boolean success = jsonObject.getBoolean("success");
			// Recorded before the message is read, so if reading the message throws, the result
			// still carries success false without a message.
			result.setSuccess(success);
			if (!success) {
				String message = jsonObject.getString("message");
				result.setMessage(message);
			}
		} catch (Exception e) {
			// Failures are logged and not rethrown; callers must check the returned flag.
			BaseUtil.log("Exception", e.toString());
		}
		return result;
	}

}
