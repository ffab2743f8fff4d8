/*
 * Gets the users tied to one request id with a blocking, uncached GET that carries the sign. On
 * success returnObj becomes a UserVO list stored as returnData; otherwise the server message is
 * stored. The success flag is copied only when both branches complete, and exceptions are logged.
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

public class GetGradBillSuccessUsersService implements HttpClientService<ResultDataVO> {

	@Override
	public ResultDataVO getResult(String... params) {
		ResultDataVO result = new ResultDataVO();
		
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();		
		valuePairs.add(new BasicNameValuePair("operate", "GET"));
		// params[0] is required and is used twice, as the requestId query value and as the URL
		// suffix. It is read outside the try block, so a missing value throws to the caller.
		valuePairs.add(new BasicNameValuePair("requestId", params[0]));
		valuePairs.add(new BasicNameValuePair("sign", BaseApplication.getInstance().sign));
		RequestParams requestParams = new RequestParams();
		requestParams.addQueryStringParameter(valuePairs);
		HttpUtils http = new HttpUtils();
		// Cache expiry 0 makes each call fetch the current list from the server.
		http.configCurrentHttpCacheExpiry(0);

		try {
			ResponseStream rs = http.sendSync(HttpMethod.GET, Constant.GradedUserListUrl + params[0] , requestParams);
			BaseUtil.log("GradedUserList", rs.readString());
			BaseJsonObj jsonObject = new BaseJsonObj(rs.readString());
			boolean success = jsonObject.getBoolean("success");
			
			if(success) {
				// If returnObj is not an array, getJSONArray throws, and the result keeps no data
				// and a default success flag.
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
