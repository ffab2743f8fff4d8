/*
 * Submits a withdrawal request by posting the quata value, an Alipay account and the account name,
 * plus the session sign. It reports only whether the server accepted the request, with the server
 * message when it did not. Nothing else from a successful reply is read or stored.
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
 * @描述 申请提现services
 * 
 */
public class WithdrawalsService implements HttpClientService<ResultDataVO> {

	@Override
	public ResultDataVO getResult(String... params) {
		ResultDataVO result = new ResultDataVO();

		// params: quata , alipayaccount , alipayaccountname

		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("operate", "POST"));
		// The arguments go out as quata, alipayaccount and alipayaccountname, in that order. They
		// are read before the try, so fewer than three throws out of the method rather than being
		// logged.
		valuePairs.add(new BasicNameValuePair("quata", params[0]));
		valuePairs.add(new BasicNameValuePair("alipayaccount", params[1]));
		valuePairs.add(new BasicNameValuePair("alipayaccountname", params[2]));

		valuePairs.add(new BasicNameValuePair("sign", BaseApplication
				.getInstance().sign));

		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(valuePairs);

		HttpUtils http = new HttpUtils();

		try {
			ResponseStream rs = http.sendSync(HttpRequest.HttpMethod.POST,
					Constant.WithdrawalsUrl, requestParams);

			BaseUtil.log("Withdrawals", rs.readString());

			BaseJsonObj jsonObject = new BaseJsonObj(rs.readString());

			boolean success = jsonObject.getBoolean("success");

			if (!success) {
				String message = jsonObject.getString("message");
				result.setMessage(message);
			}

			// This is set after the message is read, so an exception while parsing leaves success
			// unset by this method and the result at its default.
			result.setSuccess(success);

		} catch (Exception e) {

			BaseUtil.log("Exception", e.toString());
		}

		return result;
	}

}
