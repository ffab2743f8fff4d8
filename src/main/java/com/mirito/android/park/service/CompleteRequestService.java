/*
 * Marks a request as completed with a synchronous POST and turns the JSON reply into a
 * ResultDataVO. The form fields are the request id, an optional receivor and the application's
 * sign. The calling thread waits until the reply arrives. Any exception while sending or parsing
 * is logged and not rethrown, so callers learn the outcome only from the returned object.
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
 * 完成的请求
 * 
 */
public class CompleteRequestService implements HttpClientService<ResultDataVO> {
	
	@Override
	public ResultDataVO getResult(String... params) {
		ResultDataVO result = new ResultDataVO();
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("operate", "POST"));
		// params[0] is read before the try, so an empty params array throws out of the method.
		valuePairs.add(new BasicNameValuePair("requestId", params[0]));
		// The receivor field is added only when a second argument is given: getResult("12") sends
		// three fields, and getResult("12", "7") sends four.
		if(params.length>1)
		valuePairs.add(new BasicNameValuePair("receivor", params[1]));
		valuePairs.add(new BasicNameValuePair("sign", BaseApplication.getInstance().sign));
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(valuePairs);
		HttpUtils http = new HttpUtils();
		try {
			ResponseStream rs = http.sendSync(HttpMethod.POST, Constant.CompleteQuestUrl, requestParams);
			BaseUtil.log("CompleteQuest", rs.readString());
			BaseJsonObj jsonObject = new BaseJsonObj(rs.readString());
			boolean success = jsonObject.getBoolean("success");
			// The flag is stored before the message is read, so it survives even if reading
			// message throws.
			result.setSuccess(success);
			if(!success) {
				result.setSuccess(false);
				String message = jsonObject.getString("message");
				result.setMessage(message);
			}
		} catch (Exception e) {
			// The result keeps only the fields that were set before the failure.
			BaseUtil.log("Exception", e.toString());
		}
		return result;
	}
}
