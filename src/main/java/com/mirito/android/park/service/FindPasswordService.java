/*
 * Resets a forgotten password. It posts the new password (transformed by
 * CryptoUtils.cryptoUserPwd), a verification code, the mobile number and the application's sign as
 * form fields. The server's success flag, or its message on failure, is returned in a
 * ResultDataVO. The call blocks until the reply arrives, and errors are logged rather than thrown.
 */
package com.mirito.android.park.service;

import com.mirito.android.park.BaseApplication;
import com.mirito.android.park.Constant;
import com.mirito.android.park.entity.ResultDataVO;
import com.mirito.android.park.utils.BaseJsonObj;
import com.mirito.android.park.utils.BaseUtil;
import com.mirito.android.park.utils.crypto.CryptoUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 忘记密码接口
 * 
 */
public class FindPasswordService implements HttpClientService<ResultDataVO> {
	
	@Override
	public ResultDataVO getResult(String... params) {
		ResultDataVO result = new ResultDataVO();
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("operate", "POST"));
		// params[0] is the new password as entered. Only the value returned by cryptoUserPwd is
		// placed in the body.
		valuePairs.add(new BasicNameValuePair("password", CryptoUtils.cryptoUserPwd(params[0])));
		// params[1] is the verification code and params[2] the mobile number. All three arguments
		// are read before the try, so passing fewer throws out of the method.
		valuePairs.add(new BasicNameValuePair("verifyCode", params[1]));
		valuePairs.add(new BasicNameValuePair("mobile", params[2]));
		valuePairs.add(new BasicNameValuePair("sign", BaseApplication.getInstance().sign));
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(valuePairs);
		HttpUtils http = new HttpUtils();
		try {
			ResponseStream rs = http.sendSync(HttpMethod.POST, Constant.FindPasswordUrl, requestParams);
			BaseUtil.log("FindPassword", rs.readString());
			BaseJsonObj jsonObject = new BaseJsonObj(rs.readString());
			boolean success = jsonObject.getBoolean("success");
			if(!success) {
				String message = jsonObject.getString("message");
				result.setMessage(message);
			}
			// This is set after the message read, so an exception there leaves success at its
			// default.
			result.setSuccess(success);
		} catch (Exception e) {
			BaseUtil.log("Exception", e.toString());
		}
		return result;
	}
}
