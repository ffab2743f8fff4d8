/*
 * Deletes a grabbed bill by posting the request id, the user id and the application's sign as form
 * fields. It then reports the server's success flag, and on failure its message, in a
 * ResultDataVO. The call blocks the caller until the server answers, and errors are logged, not
 * thrown.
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
 * 删除抢单
 * 
 */
public class DelGradBillService implements
		HttpClientService<ResultDataVO> {

	@Override
	public ResultDataVO getResult(String... params) {
		ResultDataVO result = new ResultDataVO();
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("operate", "POST"));
		// params[0] is sent under the key requestid and params[1] as userId. Both are read before
		// the try, so passing fewer than two arguments throws out of the method.
		valuePairs.add(new BasicNameValuePair("requestid", params[0]));
		valuePairs.add(new BasicNameValuePair("userId", params[1]));
		valuePairs.add(new BasicNameValuePair("sign",
				BaseApplication.getInstance().sign));
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(valuePairs);
		HttpUtils http = new HttpUtils();
		try {
			ResponseStream rs = http.sendSync(HttpMethod.POST,
					Constant.DelGradBillUrl, requestParams);
			BaseUtil.log("DelGradBill", rs.readString());
			BaseJsonObj jsonObject = new BaseJsonObj(rs.readString());
			boolean success = jsonObject.getBoolean("success");
			if (!success) {
				String message = jsonObject.getString("message");
				result.setMessage(message);
			}
			// The flag is set only after the message is read, so if that read throws, success
			// keeps the value ResultDataVO starts with.
			result.setSuccess(success);
		} catch (Exception e) {
			// Network and parsing failures end here, and the partly filled result is returned.
			BaseUtil.log("Exception", e.toString());
		}
		return result;
	}
}
