/*
 * Fetches the users pushed for one request id. Unless the city equals the 全国 value, it works out
 * each user's distance from their coordinates and sorts the list. The city is kept in an instance
 * field, so it carries over between calls on the same object. The list or the error message comes
 * back in a ResultDataVO, and network or parse failures are only logged.
 */
package com.mirito.android.park.service;

import com.mirito.android.park.BaseApplication;
import com.mirito.android.park.Constant;
import com.mirito.android.park.entity.ResultDataVO;
import com.mirito.android.park.entity.UserVO;
import com.mirito.android.park.utils.BaseJsonObj;
import com.mirito.android.park.utils.BaseUtil;
import com.mirito.android.park.utils.MyMapUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 获取推送的用户列表，非全国时按距离排序
 * 
 */
public class GetPushUserListService implements HttpClientService<ResultDataVO> {

	/**
	 * 省/市名称
	 */
	private String city;
	
	/**
	 * params[0] is the request id and is sent both as a query parameter and as a URL suffix;
	 * params[1] is optional. If only one param is passed, city keeps whatever an earlier call set.
	 * If no call ever set it, city stays null, which never equals 全国, so the list is sorted by
	 * distance.
	 */
	@Override
	public ResultDataVO getResult(String... params) {
		ResultDataVO result = new ResultDataVO();
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();// 请求参数
		valuePairs.add(new BasicNameValuePair("operate", "GET"));
		valuePairs.add(new BasicNameValuePair("requestId", params[0]));
		valuePairs.add(new BasicNameValuePair("sign", BaseApplication.getInstance().sign));
		if(params.length>1){
			city=params[1];
		}
		RequestParams requestParams = new RequestParams();
		requestParams.addQueryStringParameter(valuePairs);
		HttpUtils http = new HttpUtils();
		// Cache expiry 0: each poll must see who has grabbed since the last one.
		http.configCurrentHttpCacheExpiry(0);
		try {
			ResponseStream rs = http.sendSync(HttpRequest.HttpMethod.GET,
					Constant.GetPushUserListUrl+params[0], requestParams);
			BaseUtil.log("GetPushUserList", rs.readString());
			BaseJsonObj jsonObject = new BaseJsonObj(rs.readString());
			boolean success = jsonObject.getBoolean("success");
			if (success) {				
				ArrayList<UserVO> vos = UserVO.jsonToObjs(jsonObject.getJSONArray("returnObj"));
				if(!"全国".equals(city)){
					for(UserVO vo:vos){
						// Every user gets a distance before the sort below, which then applies
						// UserVO's own compareTo to the updated objects.
						float distance=MyMapUtil.getDistanceKm( vo.getLat(),vo.getLng());
						vo.setDistance(distance);
					}
					Collections.sort(vos);
				}
				result.setReturnData(vos);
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
