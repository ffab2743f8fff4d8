/*
 * Requests a wallet charge order for an amount and returns the order information from the server.
 * getResult sends the stored sign and the amount as query parameters in a blocking GET to
 * ChargeUrl, with the same amount also appended to that URL. On success it stores the returnObj
 * string through setOrderInfo; otherwise it stores the server message.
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

public class ChargeWarlletService implements HttpClientService<ResultDataVO> {

	@Override
	public ResultDataVO getResult(String... params) {
		ResultDataVO result = new ResultDataVO();
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("operate", "GET"));
		// 凭证，密钥
		valuePairs.add(new BasicNameValuePair("sign", BaseApplication
				.getInstance().sign));
		// params[0] is used twice, as the fee field here and appended directly to ChargeUrl below;
		// for example "100" gives ChargeUrl + "100" with fee=100 in the query.
		valuePairs.add(new BasicNameValuePair("fee", params[0]));
		RequestParams requestParams = new RequestParams();
		// The fields go into the query string rather than the body because this endpoint is called
		// with GET.
		requestParams.addQueryStringParameter(valuePairs);
		HttpUtils http = new HttpUtils();
		try {
			ResponseStream rs = http.sendSync(HttpRequest.HttpMethod.GET, Constant.ChargeUrl
					+ params[0], requestParams);
			BaseUtil.log("reCharge", rs.readString());
			BaseJsonObj jsonObject = new BaseJsonObj(rs.readString());
			boolean success = jsonObject.getBoolean("success");
			result.setSuccess(success);
			if (success) {
				String orderInfo = jsonObject.getString("returnObj");
				result.setOrderInfo(orderInfo);
			} else {
				String message = jsonObject.getString("message");
				result.setMessage(message);
			}
		} catch (Exception e) {
			// Failures are only logged, and the caller gets the result without order information.
			BaseUtil.log("Exception", e.toString());
		}
		return result;
	}

}
