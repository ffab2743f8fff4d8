/*
 * Loads one commonweal detail record by id with a blocking GET, sending the id and the app-wide
 * sign held by BaseApplication. The id is also appended to the URL. When the server's success flag
 * is true, returnObj is converted with CommonwealDetailVO.jsonToObject. Otherwise the server's
 * message is copied. Any exception is logged and the partly filled result is returned.
 */
package com.mirito.android.park.service;

import com.mirito.android.park.BaseApplication;
import com.mirito.android.park.Constant;
import com.mirito.android.park.entity.CommonwealDetailVO;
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

public class GetCommonwealDetailService implements HttpClientService<ResultDataVO> {

	@Override
	public ResultDataVO getResult(String... params) {
		ResultDataVO result = new ResultDataVO();
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();		
		valuePairs.add(new BasicNameValuePair("operate", "GET"));
		// params[0] is required; it is read outside the try block, so an empty call throws to the
		// caller.
		valuePairs.add(new BasicNameValuePair("id", params[0]));
		valuePairs.add(new BasicNameValuePair("sign", BaseApplication.getInstance().sign));
		
		RequestParams requestParams = new RequestParams();
		requestParams.addQueryStringParameter(valuePairs);
		
		HttpUtils http = new HttpUtils();
		try {
			ResponseStream rs = http.sendSync(HttpMethod.GET, Constant.GetCommonwealDetailUrl + params[0], requestParams);
			BaseUtil.log("GetCommonwealDetail", rs.readString());
			
			BaseJsonObj jsonObject = new BaseJsonObj(rs.readString());
			boolean success = jsonObject.getBoolean("success");
			
			if(success) {
				// returnObj is fetched as a string and parsed by the VO itself rather than handed
				// over as a JSONObject.
				CommonwealDetailVO vo = CommonwealDetailVO.jsonToObject(jsonObject.getString("returnObj"));
				result.setReturnData(vo);
			}else{
				String message = jsonObject.getString("message");
				result.setMessage(message);
			}	
			
			// This comes after both branches, so if jsonToObject or getString throws, success is
			// never copied and keeps its default.
			result.setSuccess(success);
		} catch (Exception e) {
			BaseUtil.log("Exception", e.toString());
		}
		return result;
	}
	
}
