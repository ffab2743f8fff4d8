/*
 * Sends a cancel-focus request for the user passed as friendId and reports the outcome. One
 * blocking POST to cancelFocusUrl carries that id with the stored sign. The JSON success flag, and
 * the server message when success is false, are copied onto the returned ResultDataVO.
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

public class CancelFocusUserService implements HttpClientService<ResultDataVO> {

	@Override
	public ResultDataVO getResult(String... params) {
		ResultDataVO result = new ResultDataVO();
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("operate", "POST"));
		// Only params[0] is used; an empty array throws here, before any request is sent.
		valuePairs.add(new BasicNameValuePair("friendId", params[0]));
		// 凭证，密钥
		valuePairs.add(new BasicNameValuePair("sign",
				BaseApplication.getInstance().sign));

		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(valuePairs);
		HttpUtils http = new HttpUtils();
		try {
			ResponseStream rs = http.sendSync(HttpRequest.HttpMethod.POST,
					Constant.cancelFocusUrl, requestParams);
			BaseUtil.log("cancelFocus", rs.readString());
			BaseJsonObj jsonObject = new BaseJsonObj(rs.readString());
			boolean success = jsonObject.getBoolean("success");
			if (!success) {
				String message = jsonObject.getString("message");
				result.setMessage(message);
			}
			result.setSuccess(success);
		} catch (Exception e) {
			// Errors are logged only, and the result is returned in whatever state it reached.
			BaseUtil.log("Exception", e.toString());
		}

		return result;
	}

}
