/*
 * Submits user feedback text with a synchronous POST that sends params[0] as content along with
 * the application's sign. It wraps the server's success flag, and any failure message, in a
 * ResultDataVO. Exceptions during the request or parsing are logged, and the result is returned
 * anyway.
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
 * 意见反馈
 * 
 */
public class FeedbackService implements HttpClientService<ResultDataVO> {
	
	@Override
	public ResultDataVO getResult(String... params) {
		ResultDataVO result = new ResultDataVO();
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("operate", "POST"));
		valuePairs.add(new BasicNameValuePair("sign", BaseApplication.getInstance().sign));
		// The content is passed through as given. An empty params array throws here, before any
		// request is made.
		valuePairs.add(new BasicNameValuePair("content", params[0]));
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(valuePairs);
		HttpUtils http = new HttpUtils();
		try {
			ResponseStream rs = http.sendSync(HttpMethod.POST, Constant.FeedbackUrl, requestParams);
			BaseUtil.log("Feedback", rs.readString());
			BaseJsonObj jsonObject = new BaseJsonObj(rs.readString());
			boolean success = jsonObject.getBoolean("success");
			// The flag is recorded before the message is read, so a failure reading message does
			// not lose it.
			result.setSuccess(success);
			if(!success) {
				String message = jsonObject.getString("message");
				result.setMessage(message);
			}
		} catch (Exception e) {
			// Nothing is rethrown, so callers must check the returned flag and message.
			BaseUtil.log("Exception", e.toString());
		}
		return result;
	}
}
