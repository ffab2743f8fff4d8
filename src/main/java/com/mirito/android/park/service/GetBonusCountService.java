/*
 * Reads the current bonus count with a synchronous GET that sends only operate and sign as query
 * parameters. On success it stores returnObj.bonuscnt in the ResultDataVO, and otherwise the
 * server message. No argument in params is read, and exceptions are logged rather than thrown.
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
 * 当前醒币数量
 * 
 */
public class GetBonusCountService implements HttpClientService<ResultDataVO> {
	
	@Override
	public ResultDataVO getResult(String... params) {
		ResultDataVO result = new ResultDataVO();
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("operate", "GET"));
		valuePairs.add(new BasicNameValuePair("sign", BaseApplication.getInstance().sign));
		RequestParams requestParams = new RequestParams();
		requestParams.addQueryStringParameter(valuePairs);
		HttpUtils http = new HttpUtils();
		// Zero cache expiry makes each call fetch a fresh count instead of a cached xUtils
		// response.
		http.configCurrentHttpCacheExpiry(0);
		try {
			ResponseStream rs = http.sendSync(HttpMethod.GET, Constant.BonusCountUrl, requestParams);
			BaseUtil.log("BonusCount", rs.readString());
			BaseJsonObj jsonObject = new BaseJsonObj(rs.readString());
			boolean success = jsonObject.getBoolean("success");
			if(success) {
				// bonuscnt is read with org.json getInt on returnObj, which throws if the key is
				// absent. That failure is caught below, so neither the count nor success is set.
				result.setBonuscnt(jsonObject.getJSONObject("returnObj").getInt("bonuscnt"));
			} else {
				String message = jsonObject.getString("message");
				result.setMessage(message);
			}
			// The flag is written last, so it reflects success only when every read above
			// completed.
			result.setSuccess(success);
		} catch (Exception e) {
			BaseUtil.log("Exception", e.toString());
		}
		return result;
	}
}
