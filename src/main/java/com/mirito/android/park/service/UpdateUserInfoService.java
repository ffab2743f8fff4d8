/*
 * Saves the user's profile by posting ten positional fields plus the session sign to the update
 * endpoint. When the reply reports success, it replaces BaseApplication.currentUser with the
 * UserVO parsed from returnObj. The returned ResultDataVO holds only the success flag and, on
 * failure, the server message, so callers read the refreshed profile from currentUser.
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
 * @描述 修改个人信息services
 * 
 */
public class UpdateUserInfoService implements HttpClientService<ResultDataVO> {

	@Override
	public ResultDataVO getResult(String... params) {
		ResultDataVO result = new ResultDataVO();

		// params： mobile , usercode , username , nickname , email , memo ,
		// location , sex , avatarurl , reference

		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("operate", "POST"));

		// Arguments must arrive in this order and there must be at least ten; extra ones are
		// ignored. The indexes are read before the try, so a shorter array throws out of the
		// method instead of being logged.
		valuePairs.add(new BasicNameValuePair("mobile", params[0]));
		valuePairs.add(new BasicNameValuePair("usercode", params[1]));
		valuePairs.add(new BasicNameValuePair("username", params[2]));
		valuePairs.add(new BasicNameValuePair("nickname", params[3]));
		valuePairs.add(new BasicNameValuePair("email", params[4]));
		valuePairs.add(new BasicNameValuePair("memo", params[5]));
		valuePairs.add(new BasicNameValuePair("location", params[6]));
		valuePairs.add(new BasicNameValuePair("sex", params[7]));
		valuePairs.add(new BasicNameValuePair("avatarurl", params[8]));
		valuePairs.add(new BasicNameValuePair("reference", params[9]));

		valuePairs.add(new BasicNameValuePair("sign", BaseApplication
				.getInstance().sign));

		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(valuePairs);

		HttpUtils http = new HttpUtils();

		try {
			ResponseStream rs = http.sendSync(HttpRequest.HttpMethod.POST,
					Constant.UpdateUserUrl, requestParams);

			BaseUtil.log("UpdateUser", rs.readString());

			BaseJsonObj jsonObject = new BaseJsonObj(rs.readString());

			boolean success = jsonObject.getBoolean("success");

			if (success) {
				// currentUser is replaced only on success; on failure it is left untouched.
				BaseApplication.getInstance().currentUser = UserVO
						.jsonToObject(jsonObject.getString("returnObj"));
			} else {
				String message = jsonObject.getString("message");
				result.setMessage(message);
			}

			// This is set after the branch, so if parsing returnObj or reading message throws,
			// success is never set by this method and the result keeps its default.
			result.setSuccess(success);

		} catch (Exception e) {

			BaseUtil.log("Exception", e.toString());
		}

		return result;
	}

}
