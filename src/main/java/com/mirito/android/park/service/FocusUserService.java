/*
 * Follows another user by posting their id as friendId together with the application's sign. The
 * success flag and any failure message are wrapped in a ResultDataVO. The call is synchronous, and
 * exceptions are logged and swallowed.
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
 * 关注用户
 * 
 */
public class FocusUserService implements HttpClientService<ResultDataVO> {
	
	@Override
	public ResultDataVO getResult(String... params) {
		ResultDataVO result = new ResultDataVO();
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("operate", "POST"));
		// params[0] is the id of the user to follow. It is read before the try, so an empty params
		// array throws to the caller.
		valuePairs.add(new BasicNameValuePair("friendId", params[0]));
		valuePairs.add(new BasicNameValuePair("sign", BaseApplication.getInstance().sign));
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(valuePairs);
		HttpUtils http = new HttpUtils();
		try {
			ResponseStream rs = http.sendSync(HttpMethod.POST, Constant.FocusUserUrl, requestParams);
			BaseUtil.log("FocusUser", rs.readString());
			BaseJsonObj jsonObject = new BaseJsonObj(rs.readString());
			boolean success = jsonObject.getBoolean("success");
			if(!success) {
				String message = jsonObject.getString("message");
				result.setMessage(message);
			}
			// The flag is set only after the message branch. If reading message throws, the result
			// keeps its default success value.
			result.setSuccess(success);
		} catch (Exception e) {
			// The returned object is the only signal of failure here.
			BaseUtil.log("Exception", e.toString());
		}
		return result;
	}
}
