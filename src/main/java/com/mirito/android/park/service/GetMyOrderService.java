/*
 * Fetches one page of the current user's orders and turns the JSON reply into a list of OrderVO
 * plus a total count inside a ResultDataVO. The query is built from the positional params array
 * and the application's sign. The call blocks until the server answers, and failures are logged
 * rather than thrown.
 */
package com.mirito.android.park.service;

import com.mirito.android.park.BaseApplication;
import com.mirito.android.park.Constant;
import com.mirito.android.park.entity.OrderVO;
import com.mirito.android.park.entity.ResultDataVO;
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
 * 我的订单信息
 */
public class GetMyOrderService implements HttpClientService<ResultDataVO> {

	public GetMyOrderService() {
	};

	/**
	 * params[0] is kbn and is also appended to the URL path, params[1] is range, and an optional
	 * params[2] is the page number. Both are read before the try block, so passing fewer than two
	 * params throws ArrayIndexOutOfBoundsException to the caller. For example, ("1", "30", "2")
	 * requests GetorderListUrl+"1" with kbn=1, range=30, pageNumber=2, sign and rest=yes.
	 */
	@Override
	public ResultDataVO getResult(String... params) {
		ResultDataVO result=new ResultDataVO();
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();//请求参数
		valuePairs.add(new BasicNameValuePair("operate", "GET"));
		valuePairs.add(new BasicNameValuePair("kbn",params[0]));
		valuePairs.add(new BasicNameValuePair("range",params[1]));
		if(params.length>2){
			valuePairs.add(new BasicNameValuePair("pageNumber", params[2]));
		}	
		valuePairs.add(new BasicNameValuePair("sign", BaseApplication.getInstance().sign));
		valuePairs.add(new BasicNameValuePair("rest", "yes"));
		RequestParams requestParams = new RequestParams();
		requestParams.addQueryStringParameter(valuePairs);
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(0);
		try {
			ResponseStream rs = http.sendSync(HttpRequest.HttpMethod.GET,Constant.GetorderListUrl+params[0], requestParams);
			BaseUtil.log("GetorderList", rs.readString());
			BaseJsonObj jsonObject = new BaseJsonObj(rs.readString());
			boolean success=jsonObject.getBoolean("success");
			if (success) {
				int total=jsonObject.getInt("count");
				ArrayList<OrderVO> vos=OrderVO.jsonToObjs(jsonObject.getJSONArray("returnObj"));
				result.setReturnData(vos);
				result.setTotal(total);
			} else {
				String message=jsonObject.getString("message");
				result.setMessage(message);
			}
			// This runs only after parsing has finished, so an exception anywhere above skips it
			// and leaves success unset on the returned object.
			result.setSuccess(success);
		} catch (Exception e) {
			BaseUtil.log("Exception", e.toString());
		}
		return result;
	} 
}
