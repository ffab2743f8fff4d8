/*
 * Reads upload configuration from the server and stores two URL prefixes in static fields on
 * Constant. The returned ResultDataVO is never filled, so the useful output is the changed
 * Constant fields. The request sends only operate=GET and disables caching, so each call gets
 * fresh values. Errors are logged and leave the prefixes as they were.
 */
package com.mirito.android.park.service;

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

public class GetLoadupConfigService implements HttpClientService<ResultDataVO> {

	@Override
	public ResultDataVO getResult(String... params) {
		ResultDataVO result = new ResultDataVO();
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();		
		valuePairs.add(new BasicNameValuePair("operate", "GET"));
		
		RequestParams requestParams = new RequestParams();
		requestParams.addQueryStringParameter(valuePairs);
		
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(0);
		try {
			ResponseStream rs = http.sendSync(HttpMethod.GET, Constant.GetUploadConfigUrl, requestParams);
			BaseUtil.log("GetUploadConfig", rs.readString());
			BaseJsonObj jsonObject = new BaseJsonObj(rs.readString());
			
			// The prefixes are assigned one after another. If uploadFileUrlPrefix is missing,
			// userImageUrlPrefix has already been replaced while the other prefix keeps its old
			// value.
			Constant.userImageUrlPrefix = jsonObject.getString("userImageUrlPrefix");
			Constant.uploadFileUrlPrefix = jsonObject.getString("uploadFileUrlPrefix");
		} catch (Exception e) {
			BaseUtil.log("Exception", e.toString());
		}
		return result;
	}

	
}
