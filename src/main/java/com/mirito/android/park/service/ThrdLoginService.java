/*
 * Logs in or registers through a third-party account by posting a provider code and its token to
 * the login endpoint. On success it builds a UserVO from the reply's returnObj, returns it as the
 * result data, and stores that object's _id and sign on BaseApplication. That stored sign is what
 * the other services here attach to their requests, so this call has to succeed before them. On
 * failure the result carries the server message instead.
 */
package com.mirito.android.park.service;

import com.mirito.android.park.BaseApplication;
import com.mirito.android.park.Constant;
import com.mirito.android.park.entity.ResultDataVO;
import com.mirito.android.park.entity.UserVO;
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
 * @描述 第三方登录/注册services
 * 
 */
public class ThrdLoginService implements HttpClientService<ResultDataVO> {

	@Override
	public ResultDataVO getResult(String... params) {
		ResultDataVO result = new ResultDataVO();

		// params : thirdkbn , code(qqtoken)

		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("operate", "POST"));
		valuePairs.add(new BasicNameValuePair("thirdkbn", params[0]));

		// Provider "1" sends params[1] as code and "2" sends it as qqtoken. Any other value posts
		// only operate and thirdkbn, and params[1] is never read.
		if (params[0].equals("1")) {
			valuePairs.add(new BasicNameValuePair("code", params[1]));
		} else if (params[0].equals("2")) {
			valuePairs.add(new BasicNameValuePair("qqtoken", params[1]));
		}

		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(valuePairs);

		HttpUtils http = new HttpUtils();

		try {
			ResponseStream rs = http.sendSync(HttpRequest.HttpMethod.POST,
					Constant.LoginUrl, requestParams);

			BaseJsonObj jsonObject = new BaseJsonObj(rs.readString());

			boolean success = jsonObject.getBoolean("success");

			// Success is recorded before the payload is parsed. If reading returnObj throws, the
			// exception is logged and the result keeps success true with no return data.
			result.setSuccess(success);

			if (success) {
				UserVO vo = UserVO.jsonToObject(jsonObject
						.getString("returnObj"));

				BaseApplication.getInstance().userid = jsonObject
						.getJSONObject("returnObj").getString("_id");
				BaseApplication.getInstance().sign = jsonObject
						.getJSONObject("returnObj").getString("sign");

				result.setReturnData(vo);
			} else {
				String message = jsonObject.getString("message");
				result.setMessage(message);
			}

		} catch (Exception e) {

			BaseUtil.log("Exception", e.toString());
		}

		return result;
	}

}
