/*
 * Checks a mobile number with the server through a blocking GET. getResult sends mobile and kbn
 * from its two arguments as query parameters, and unlike the other services it adds no sign field.
 * It copies the JSON success flag onto a new ResultDataVO and, when success is false, the server
 * message too.
 */
package com.mirito.android.park.service;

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

public class CheckMobileService implements HttpClientService<ResultDataVO> {
	@Override
	public ResultDataVO getResult(String... params) {
		ResultDataVO result = new ResultDataVO();
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("operate", "GET"));
		valuePairs.add(new BasicNameValuePair("mobile", params[0]));
		valuePairs.add(new BasicNameValuePair("kbn", params[1]));
		RequestParams requestParams = new RequestParams();
		requestParams.addQueryStringParameter(valuePairs);
		HttpUtils http = new HttpUtils();
		// xUtils can cache GET replies; a zero expiry on this instance means the check is not
		// answered from an earlier cached reply.
		http.configCurrentHttpCacheExpiry(0);
		try {
			ResponseStream rs = http.sendSync(HttpRequest.HttpMethod.GET,
					Constant.CheckMobileUrl, requestParams);
			BaseUtil.log("CheckMobile", rs.readString());
			BaseJsonObj jsonObject = new BaseJsonObj(rs.readString());
			boolean success = jsonObject.getBoolean("success");
			// Set before the message is read, so a failure while reading the message still leaves
			// success false on the result.
			result.setSuccess(success);
			if (!success) {
				String message = jsonObject.getString("message");
				result.setMessage(message);
			}
		} catch (Exception e) {
			// Errors are logged and swallowed; callers must rely on the returned flag.
			BaseUtil.log("Exception", e.toString());
		}
		return result;
	}

}
