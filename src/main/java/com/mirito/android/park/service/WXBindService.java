/*
 * Binds an account by posting the authorization code and the session sign, then parses returnObj
 * into a UserVO on success. That object becomes BaseApplication.currentUser only when it carries a
 * non-empty usercode; a reply without one leaves the current user as it was. The result itself
 * holds just the flag and any failure message.
 */
package com.mirito.android.park.service;

import android.text.TextUtils;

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
 * @描述 绑定微信services
 * 
 */
public class WXBindService implements HttpClientService<ResultDataVO> {

	@Override
	public ResultDataVO getResult(String... params) {
		ResultDataVO result = new ResultDataVO();

		// params: code

		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("operate", "POST"));
		valuePairs.add(new BasicNameValuePair("code", params[0]));
		valuePairs.add(new BasicNameValuePair("sign", BaseApplication
				.getInstance().sign));

		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(valuePairs);

		HttpUtils http = new HttpUtils();

		try {
			ResponseStream rs = http.sendSync(HttpRequest.HttpMethod.POST,
					Constant.BindWXUrl, requestParams);

			BaseUtil.log("BindWX", rs.readString());

			BaseJsonObj jsonObject = new BaseJsonObj(rs.readString());

			boolean success = jsonObject.getBoolean("success");

			// Success is recorded before returnObj is parsed, so a parsing exception is logged and
			// leaves the result reporting success.
			result.setSuccess(success);

			if (success) {
				UserVO vo = UserVO.jsonToObject(jsonObject
						.getString("returnObj"));

				// TextUtils.isEmpty treats both null and "" as empty, so either case skips the
				// assignment.
				if (!TextUtils.isEmpty(vo.getUsercode()))
					BaseApplication.getInstance().currentUser = vo;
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
