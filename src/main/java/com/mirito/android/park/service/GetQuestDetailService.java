/*
 * Retrieves the detail of a single request by id and parses it into an OrderDetailVO inside a
 * ResultDataVO. The id is sent twice, as a query parameter and as the URL suffix. The sign is
 * attached only when one is stored. The call is synchronous with caching disabled, and failures
 * are logged and swallowed.
 */
package com.mirito.android.park.service;

import com.mirito.android.park.BaseApplication;
import com.mirito.android.park.Constant;
import com.mirito.android.park.entity.OrderDetailVO;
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
 * 获取需求详细
 * 
 */
public class GetQuestDetailService implements HttpClientService<ResultDataVO> {

	/**
	 * params[0] is read before the try block, so calling with no params throws
	 * ArrayIndexOutOfBoundsException to the caller.
	 */
	@Override
	public ResultDataVO getResult(String... params) {
		ResultDataVO result=new ResultDataVO();
		List<NameValuePair> valuePairs=new ArrayList<NameValuePair>();//请求参数
		valuePairs.add(new BasicNameValuePair("operate", "GET"));
		valuePairs.add(new BasicNameValuePair("id",params[0]));
		// This is a null check rather than TextUtils.isEmpty as in the list services, so an empty
		// sign string is still sent.
		if(BaseApplication.getInstance().sign!=null){
			valuePairs.add(new BasicNameValuePair("sign", BaseApplication.getInstance().sign));
		}
		RequestParams requestParams=new RequestParams();
		requestParams.addQueryStringParameter(valuePairs);
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(0);
		try {
			ResponseStream rs = http.sendSync(HttpRequest.HttpMethod.GET,Constant.GetQuestDetailUrl+params[0], requestParams);
			BaseUtil.log("GetQuestDetail", rs.readString());
			BaseJsonObj jsonObject = new BaseJsonObj(rs.readString());
			boolean success=jsonObject.getBoolean("success");
			if (success) {
				// returnObj is read as a string and passed to OrderDetailVO.jsonToObject, so a
				// single object is expected here rather than an array.
				OrderDetailVO vo=OrderDetailVO.jsonToObject(jsonObject.getString("returnObj"));
				result.setReturnData(vo);
			} else {
				String message=jsonObject.getString("message");
				result.setMessage(message);
			}
			result.setSuccess(success);
		} catch (Exception e) {
			BaseUtil.log("Exception", e.toString());
		}
		return result;
	}

}
