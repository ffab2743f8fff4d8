/*
 * Fetches the account's Alipay details with a synchronous GET whose operate marker and sign travel
 * in the query string. On success, the alipayaccount and alipayaccountname strings from returnObj
 * are copied into the ResultDataVO. On failure, the server message is copied instead. No argument
 * in params is read.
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
import org.json.JSONObject;

/**
 * 获取支付宝账户信息
 * 
 */
public class GetAlipayAccountService implements HttpClientService<ResultDataVO> {
	
	@Override
	public ResultDataVO getResult(String... params) {
		ResultDataVO result = new ResultDataVO();
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("operate", "GET"));
		valuePairs.add(new BasicNameValuePair("sign", BaseApplication.getInstance().sign));
		RequestParams requestParams = new RequestParams();
		// The fields go into the query string because a GET request carries no body.
		requestParams.addQueryStringParameter(valuePairs);
		HttpUtils http = new HttpUtils();
		// A cache expiry of zero stops xUtils from answering this GET from its response cache, so
		// each call reaches the server.
		http.configCurrentHttpCacheExpiry(0);
		try {
			ResponseStream rs = http.sendSync(HttpMethod.GET, Constant.GetAlipayAccount, requestParams);
			BaseUtil.log("GetAlipayAccount", rs.readString());
			BaseJsonObj jsonObject = new BaseJsonObj(rs.readString());
			boolean success = jsonObject.getBoolean("success");
			if(success) {
				JSONObject returnobj = jsonObject.getJSONObject("returnObj");
				// org.json getString throws when a key is absent. If only alipayaccount is
				// present, the account is set without the name, success stays unset, and the catch
				// below logs the error.
				result.setAlipayaccount(returnobj.getString("alipayaccount"));
				result.setAlipayaccountname(returnobj.getString("alipayaccountname"));
			} else {
				String message = jsonObject.getString("message");
				result.setMessage(message);
			}
			result.setSuccess(success);
		} catch (Exception e) {
			BaseUtil.log("Exception", e.toString());
		}
		return result;
	}
}
