/*
 * Gets the signed-in user's invitation count with a blocking, uncached GET that sends the sign.
 * The number is read from returnObj.totalCount into the result's totalCount. On a false server
 * flag, the message is stored. Exceptions are logged and the partly filled result is returned.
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

public class GetMyInviteCountService implements HttpClientService<ResultDataVO> {

	@Override
	public ResultDataVO getResult(String... params) {
		ResultDataVO result = new ResultDataVO();
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();		
		valuePairs.add(new BasicNameValuePair("operate", "GET"));
		valuePairs.add(new BasicNameValuePair("sign", BaseApplication.getInstance().sign));
		RequestParams requestParams = new RequestParams();
		requestParams.addQueryStringParameter(valuePairs);
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(0);

		try {
			ResponseStream rs = http.sendSync(HttpMethod.GET, Constant.InviterCountUrl, requestParams);
			BaseUtil.log("InviterCount", rs.readString());
			BaseJsonObj jsonObject = new BaseJsonObj(rs.readString());
			boolean success = jsonObject.getBoolean("success");
			
			// This is set true as soon as the success field is read, whether it was true or false.
			// Callers telling the two apart must look at message or totalCount.
			result.setSuccess(true);
			
			if(success) {
				// If returnObj has no totalCount, getInt throws after success was already set, and
				// totalCount keeps its default.
				int totalCount = jsonObject.getJSONObject("returnObj").getInt("totalCount");
				result.setTotalCount(totalCount);
			}else{
				String message = jsonObject.getString("message");
				result.setMessage(message);
			}	
			
		} catch (Exception e) {
			BaseUtil.log("Exception", e.toString());
		}
		return result;
	}

}
