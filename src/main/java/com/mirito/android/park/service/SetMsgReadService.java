/*
 * Marks one message as read by posting its id and the session sign kept on BaseApplication to the
 * message-read endpoint. The success flag of the JSON reply goes onto a ResultDataVO, along with
 * the server message on failure. The call blocks the calling thread, and the sign must already
 * have been set, which ThrdLoginService does after a successful login.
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

/**
 * 
 * @描述 消息已阅读services
 * 
 */
public class SetMsgReadService implements HttpClientService<ResultDataVO> {

	@Override
	public ResultDataVO getResult(String... params) {
		ResultDataVO result = new ResultDataVO();

		// params : messageId

		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("operate", "POST"));
		// At least one argument is required: params[0] is read before the try block, so calling
		// with no argument throws out of the method instead of being logged.
		valuePairs.add(new BasicNameValuePair("messageId", params[0]));
		valuePairs.add(new BasicNameValuePair("sign", BaseApplication
				.getInstance().sign));

		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(valuePairs);

		HttpUtils http = new HttpUtils();

		try {
			ResponseStream rs = http.sendSync(HttpRequest.HttpMethod.POST,
					Constant.SetMsgReadUrl, requestParams);

			BaseUtil.log("setMsgRead", rs.readString());

			BaseJsonObj jsonObject = new BaseJsonObj(rs.readString());

			boolean success = jsonObject.getBoolean("success");

			result.setSuccess(success);

			if (!success) {
				String message = jsonObject.getString("message");
				result.setMessage(message);
			}

		} catch (Exception e) {

			BaseUtil.log("Exception", e.toString());
		}

		// An exception inside the try is only logged, so the result comes back holding whatever
		// fields were set before the failure.
		return result;
	}

}
