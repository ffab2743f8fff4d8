/*
 * Posts a daily sign-in that carries only the operate marker and the application's sign as form
 * fields. It then copies the server's success flag, and on failure its message, into a
 * ResultDataVO. No argument in params is read, so it can be called with none. The call blocks
 * until the reply arrives, and exceptions are logged rather than thrown.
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 每日签到
 * 
 */
public class DaySigninService implements HttpClientService<ResultDataVO> {
	
	@Override
	public ResultDataVO getResult(String... params) {
		ResultDataVO result = new ResultDataVO();
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("operate", "POST"));
		// The sign is read from the application singleton at call time, so whatever value it holds
		// then is what gets sent.
		valuePairs.add(new BasicNameValuePair("sign", BaseApplication.getInstance().sign));
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(valuePairs);
		HttpUtils http = new HttpUtils();
		try {
			ResponseStream rs = http.sendSync(HttpMethod.POST, Constant.DaySigninUrl, requestParams);
			BaseUtil.log("DaySignin", rs.readString());
			BaseJsonObj jsonObject = new BaseJsonObj(rs.readString());
			boolean success = jsonObject.getBoolean("success");
			// The flag is set before the message branch, so a failure while reading message still
			// leaves it recorded.
			result.setSuccess(success);
			if(!success) {
				String message = jsonObject.getString("message");
				result.setMessage(message);
			}
		} catch (Exception e) {
			BaseUtil.log("Exception", e.toString());
		}
		return result;
	}
}
