/*
 * Fetches a page of the user's messages of one kind with a blocking, uncached GET. params[0]
 * selects the kind and is sent both as kbn and as the URL suffix. params[1] optionally selects the
 * page. On success the MyMessageVO list and the server's count are stored; otherwise the message
 * is kept.
 */
package com.mirito.android.park.service;

import com.mirito.android.park.BaseApplication;
import com.mirito.android.park.Constant;
import com.mirito.android.park.entity.MyMessageVO;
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

public class GetMyMsgService implements HttpClientService<ResultDataVO> {

	@Override
	public ResultDataVO getResult(String... params) {
		ResultDataVO result = new ResultDataVO();
		
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();		
		valuePairs.add(new BasicNameValuePair("operate", "GET"));
		// params[0] is required and is read outside the try block, so a call with no arguments
		// throws to the caller.
		valuePairs.add(new BasicNameValuePair("kbn", params[0]));
		// pageNumber is sent only when a second argument is given; with one argument, the request
		// carries no page number.
		if(params.length > 1) {
			valuePairs.add(new BasicNameValuePair("pageNumber", params[1]));
		}
		valuePairs.add(new BasicNameValuePair("sign", BaseApplication.getInstance().sign));
		
		RequestParams requestParams = new RequestParams();
		requestParams.addQueryStringParameter(valuePairs);
		
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(0);
		
		try {
			ResponseStream rs = http.sendSync(HttpMethod.GET, Constant.GetMyMsgUrl + params[0], requestParams);
			BaseUtil.log("GetMyMsg", rs.readString());
			BaseJsonObj jsonObject = new BaseJsonObj(rs.readString());
			boolean success = jsonObject.getBoolean("success");
			// This is set before the branch, so a true flag stays on the result even if parsing
			// returnObj or count below throws.
			result.setSuccess(success);
			
			if(success) {
				ArrayList<MyMessageVO> vos = MyMessageVO.jsonToObjs(jsonObject.getJSONArray("returnObj"));
				result.setReturnData(vos);
				// count is read after the list is stored; if it is missing, returnData is kept but
				// total keeps its default.
				int total = jsonObject.getInt("count"); 
				result.setTotal(total);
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
