/*
 * Fetches one page of entries from GetPushWorkUrl, with optional filters and sorting, and returns
 * them as ServiceVO objects plus a total count. Each filter has a fixed position in params and is
 * sent only when it is present and non-empty. Callers therefore pass empty strings or null to skip
 * a filter while keeping later ones in place. The GET is synchronous and uncached, and it logs
 * failures instead of throwing.
 */
package com.mirito.android.park.service;

import android.text.TextUtils;

import com.mirito.android.park.BaseApplication;
import com.mirito.android.park.Constant;
import com.mirito.android.park.entity.ResultDataVO;
import com.mirito.android.park.entity.ServiceVO;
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

public class GetPushWorkService implements HttpClientService<ResultDataVO> {
	/**
	 * Positions in params are 0 pageNumber, 1 verticalType, 2 sort, 3 city, 4 verticalId and 5
	 * vertical. For example, ("3", "", "", "X") sends operate=GET, pageNumber=3 and city=X, plus
	 * sign if one is stored. An empty params array is allowed and sends no page number.
	 */
	@Override
	public ResultDataVO getResult(String... params) {
		ResultDataVO result = new ResultDataVO();
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();// 请求参数
		valuePairs.add(new BasicNameValuePair("operate", "GET"));
		// The sign is optional here, so the request still goes out unsigned when none is stored.
		if(!TextUtils.isEmpty(BaseApplication.getInstance().sign)){
			valuePairs.add(new BasicNameValuePair("sign",BaseApplication.getInstance().sign));
		}
		if(params.length>0){
			// Unlike the later positions, pageNumber is not checked with isEmpty, so an empty
			// params[0] is still sent.
			valuePairs.add(new BasicNameValuePair("pageNumber",params[0]));
		}
		if(params.length>1&&!TextUtils.isEmpty(params[1])){
			valuePairs.add(new BasicNameValuePair("verticalType",params[1]));
		}
		if(params.length>2&&!TextUtils.isEmpty(params[2])){
			valuePairs.add(new BasicNameValuePair("sort",params[2]));
		}
		if(params.length>3&&!TextUtils.isEmpty(params[3])){
			valuePairs.add(new BasicNameValuePair("city", params[3]));
		}
		if(params.length>4&&!TextUtils.isEmpty(params[4])){
			valuePairs.add(new BasicNameValuePair("verticalId", params[4]));
		}
		if(params.length>5&&!TextUtils.isEmpty(params[5])){
			valuePairs.add(new BasicNameValuePair("vertical", params[5]));
		}
		RequestParams requestParams = new RequestParams();
		requestParams.addQueryStringParameter(valuePairs);
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(0);
		try {
			ResponseStream rs = http.sendSync(HttpRequest.HttpMethod.GET,
					Constant.GetPushWorkUrl, requestParams);
			BaseUtil.log("GetPushWork", rs.readString());
			BaseJsonObj jsonObject = new BaseJsonObj(rs.readString());
			boolean success = jsonObject.getBoolean("success");
			if (success) {
				int total=jsonObject.getInt("count");
				ArrayList<ServiceVO> vos = ServiceVO.jsonToObjs(jsonObject.getJSONArray("returnObj"));
				result.setReturnData(vos);
				result.setTotal(total);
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
