/*
 * Requests one page of commonweal entries with a blocking GET, sending the sign plus up to four
 * optional filters. On success it stores the parsed CommonwealVO list as returnData and the
 * server's count as total. On failure it stores the server message. Errors are logged and the
 * result is returned with whatever fields were set before the failure.
 */
package com.mirito.android.park.service;

import com.mirito.android.park.BaseApplication;
import com.mirito.android.park.Constant;
import com.mirito.android.park.entity.CommonwealVO;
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

public class GetCommonwealListService implements HttpClientService<ResultDataVO> {

	@Override
	public ResultDataVO getResult(String... params) {
		ResultDataVO result = new ResultDataVO();
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();		
		valuePairs.add(new BasicNameValuePair("operate", "GET"));
		valuePairs.add(new BasicNameValuePair("sign", BaseApplication.getInstance().sign));
		// The optional params are positional: pageNumber, vertical, sort, city. A later one can
		// only be sent if all earlier ones are given; for example, city needs four arguments. With
		// no arguments, only operate and sign are sent.
		if(params.length > 0)valuePairs.add(new BasicNameValuePair("pageNumber", params[0]));
		if(params.length > 1)valuePairs.add(new BasicNameValuePair("vertical", params[1]));
		if(params.length > 2)valuePairs.add(new BasicNameValuePair("sort", params[2]));
		if(params.length > 3)valuePairs.add(new BasicNameValuePair("city", params[3]));
		
		RequestParams requestParams = new RequestParams();
		requestParams.addQueryStringParameter(valuePairs);
		
		HttpUtils http = new HttpUtils();
		// An expiry of 0 keeps xUtils from serving a cached response, so each call reaches the
		// server.
		http.configCurrentHttpCacheExpiry(0);
		try {
			ResponseStream rs = http.sendSync(HttpMethod.GET, Constant.GetCommonwealListUrl, requestParams);
			BaseUtil.log("GetCommonwealList", rs.readString());
			
			BaseJsonObj jsonObject = new BaseJsonObj(rs.readString());
			boolean success = jsonObject.getBoolean("success");
			
			if(success) {
				// count is read before the array; if it is missing, getInt throws and neither the
				// list nor the total is set.
				int total = jsonObject.getInt("count");
				ArrayList<CommonwealVO> vos = CommonwealVO.jsonToObjs(jsonObject.getJSONArray("returnObj"));
				result.setReturnData(vos);
				result.setTotal(total);
			}else{
				String message = jsonObject.getString("message");
				result.setMessage(message);
			}	
			
			// This is set after the branch, so an exception inside the branch leaves success at
			// its default.
			result.setSuccess(success);
		} catch (Exception e) {
			BaseUtil.log("Exception", e.toString());
		}
		return result;
	}

}
