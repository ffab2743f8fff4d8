/*
 * Gets the list of users the current account follows, identified only by the app-wide sign. It
 * sends a blocking GET with caching disabled. On success returnObj is turned into a UserVO list;
 * otherwise the server message is kept. The success flag is copied last, and exceptions are logged
 * rather than thrown.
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetFocusUserService implements HttpClientService<ResultDataVO> {

	@Override
	public ResultDataVO getResult(String... params) {
		ResultDataVO result = new ResultDataVO();
		
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();		
		valuePairs.add(new BasicNameValuePair("operate", "GET"));
		// The sign is the only identifying parameter; params passed to getResult are ignored.
		valuePairs.add(new BasicNameValuePair("sign", BaseApplication.getInstance().sign));
		RequestParams requestParams = new RequestParams();
		requestParams.addQueryStringParameter(valuePairs);
		HttpUtils http = new HttpUtils();
		// Cache expiry 0 keeps a changed follow list from being answered by a cached response.
		http.configCurrentHttpCacheExpiry(0);

		try {
			ResponseStream rs = http.sendSync(HttpMethod.GET, Constant.GetMyFocusUserUrl, requestParams);
			BaseUtil.log("GetMyFocusUser", rs.readString());
			BaseJsonObj jsonObject = new BaseJsonObj(rs.readString());
			boolean success = jsonObject.getBoolean("success");
			
			if(success) {
				// UserVO.jsonToObjs does the per-element conversion; an exception here skips both
				// setReturnData and setSuccess.
				ArrayList<UserVO> vos = UserVO.jsonToObjs(jsonObject.getJSONArray("returnObj"));
				result.setReturnData(vos);
			}else{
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
