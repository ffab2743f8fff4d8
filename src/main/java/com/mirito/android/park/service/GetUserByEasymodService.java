/*
 * Looks up a user by an Easymod id and returns the parsed UserVO in a ResultDataVO, or returns the
 * server's message when the lookup is refused. The id is sent both as a query parameter and as the
 * URL suffix. No sign is included, and the synchronous call logs failures instead of throwing.
 */
package com.mirito.android.park.service;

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
 * 根据Easymod id获取用户信息
 * 
 */
public class GetUserByEasymodService implements HttpClientService<ResultDataVO> {

	
	
	/**
	 * params[0] is read outside the try block, so a call with no params throws to the caller.
	 * Cache expiry is not configured, so the HttpUtils default caching applies to this GET.
	 */
	@Override
	public ResultDataVO getResult(String... params) {
		ResultDataVO result = new ResultDataVO();
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();// 请求参数
		valuePairs.add(new BasicNameValuePair("operate", "GET"));
		valuePairs.add(new BasicNameValuePair("id", params[0]));
		RequestParams requestParams = new RequestParams();
		requestParams.addQueryStringParameter(valuePairs);
		HttpUtils http = new HttpUtils();
		try {
			ResponseStream rs = http.sendSync(HttpRequest.HttpMethod.GET,
					Constant.GetUserByEasymodUrl+params[0], requestParams);
			BaseUtil.log("GetUserByEasymod", rs.readString());
			BaseJsonObj jsonObject = new BaseJsonObj(rs.readString());
			boolean success = jsonObject.getBoolean("success");
			if (success) {				
				// returnObj is taken as a string and parsed by UserVO.jsonToObject into a single
				// user.
				UserVO vo = UserVO.jsonToObject(jsonObject.getString("returnObj"));
				result.setReturnData(vo);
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
