/*
 * Fetches invitation data for the signed-in account with a blocking GET. Here returnObj is an
 * object, not an array: it holds three counters and a list of invited users. The counters go into
 * totalCount, lastWeekCount and lastDayCount, and the list into returnData. When success is false,
 * only the server message is kept.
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
import org.json.JSONObject;

public class GetInviteListService implements HttpClientService<ResultDataVO> {

	@Override
	public ResultDataVO getResult(String... params) {
		ResultDataVO result = new ResultDataVO();
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();		
		valuePairs.add(new BasicNameValuePair("operate", "GET"));
		valuePairs.add(new BasicNameValuePair("sign", BaseApplication.getInstance().sign));
		RequestParams requestParams = new RequestParams();
		requestParams.addQueryStringParameter(valuePairs);
		
		HttpUtils http = new HttpUtils();
		try {
			ResponseStream rs = http.sendSync(HttpMethod.GET, Constant.InviterListUrl, requestParams);
			BaseUtil.log("InviterList", rs.readString());
			
			BaseJsonObj jsonObject = new BaseJsonObj(rs.readString());
			boolean success = jsonObject.getBoolean("success");
			
			if(success) {
				JSONObject returnObj = jsonObject.getJSONObject("returnObj");
				// All three counters are read before the list. If any counter is missing, getInt
				// throws and none of the success fields are set.
				int invite_totalCount = returnObj.getInt("totalCount");
				int invite_lastWeekCount = returnObj.getInt("lastWeekCount");
				int invite_lastDayCount = returnObj.getInt("lastDayCount");
				// The user array sits under returnObj.list rather than directly in returnObj.
				ArrayList<UserVO> vos = UserVO.jsonToObjs(returnObj.getJSONArray("list"));
				result.setReturnData(vos);
				result.setTotalCount(invite_totalCount);
				result.setLastDayCount(invite_lastDayCount);
				result.setLastWeekCount(invite_lastWeekCount);
			}else{
				String message = jsonObject.getString("message");
				result.setMessage(message);
			}	
			
			// success is copied only when the branch above completes without throwing.
			result.setSuccess(success);
		} catch (Exception e) {
			BaseUtil.log("Exception", e.toString());
		}
		return result;
		
	}
	
	
}
