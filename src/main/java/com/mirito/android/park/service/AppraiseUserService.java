/*
 * Posts a rating of a user for a given request and reports only whether the server accepted it.
 * getResult sends requestId, content and assessRank with the stored sign in one blocking POST to
 * AppraiseUserUrl. It reads success from the JSON reply and copies the server message only when
 * success is false; no return data is parsed.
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

public class AppraiseUserService implements HttpClientService<ResultDataVO> {

	@Override
	public ResultDataVO getResult(String... params) {
		ResultDataVO result = new ResultDataVO();
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("operate", "POST"));
		// Needs at least three strings in this order; the array is indexed before the try, so a
		// shorter array throws to the caller.
		valuePairs.add(new BasicNameValuePair("requestId", params[0]));
		valuePairs.add(new BasicNameValuePair("content", params[1]));
		valuePairs.add(new BasicNameValuePair("assessRank", params[2]));


		// 凭证，密钥
		valuePairs.add(new BasicNameValuePair("sign",
				BaseApplication.getInstance().sign));

		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(valuePairs);
		HttpUtils http = new HttpUtils();
		try {
			ResponseStream rs = http.sendSync(HttpRequest.HttpMethod.POST,
					Constant.AppraiseUserUrl, requestParams);
			BaseUtil.log("AppraiseUser", rs.readString());
			BaseJsonObj jsonObject = new BaseJsonObj(rs.readString());
			boolean success = jsonObject.getBoolean("success");
			if (!success) {
				String message = jsonObject.getString("message");
				result.setMessage(message);
			}
			result.setSuccess(success);
		} catch (Exception e) {
			// Any I/O or JSON failure is only logged; the result is still returned, but this call
			// has not set its success flag.
			BaseUtil.log("Exception", e.toString());
		}
		return result;
	}

}
