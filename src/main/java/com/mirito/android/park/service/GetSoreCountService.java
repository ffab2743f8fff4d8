/*
 * Fetches the signed-in user's score counts (overall, weekly and monthly) and copies them into the
 * count fields of a ResultDataVO. The request sends only operate and the stored sign and blocks
 * until the server answers. Parse or network failures are logged, and the partly filled result is
 * returned.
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
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 业绩统计信息
 * 
 */
public class GetSoreCountService implements HttpClientService<ResultDataVO> {
	/**
	 * params is ignored. Unlike most services here, cache expiry is not set to 0, so this GET
	 * follows whatever caching HttpUtils applies by default.
	 */
	@Override
	public ResultDataVO getResult(String... params) {
		ResultDataVO result= new ResultDataVO();
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();//请求参数
		valuePairs.add(new BasicNameValuePair("operate", "GET"));
		valuePairs.add(new BasicNameValuePair("sign", BaseApplication.getInstance().sign));
		RequestParams requestParams = new RequestParams();
		requestParams.addQueryStringParameter(valuePairs);
		HttpUtils http = new HttpUtils();
		try {
			ResponseStream rs = http.sendSync(HttpRequest.HttpMethod.GET,Constant.SoreCountUrl, requestParams);
			BaseUtil.log("SoreCount", rs.readString());
			BaseJsonObj jsonObject = new BaseJsonObj(rs.readString());
			boolean success=jsonObject.getBoolean("success");
			// success is stored before the counts are read. A reply whose returnObj lacks any of
			// the three keys therefore still leaves success true with no count set, because all
			// three values are read before any setter runs.
			result.setSuccess(success);
			if(success){
			    // returnObj must be a JSON object holding allCnt, weekCnt and monthCnt, and it is
			    // looked up again for each key.
			    int allCnt=jsonObject.getJSONObject("returnObj").getInt("allCnt");
			    int weekCnt=jsonObject.getJSONObject("returnObj").getInt("weekCnt");
			    int monthCnt=jsonObject.getJSONObject("returnObj").getInt("monthCnt");
			    result.setTotalCount(allCnt);
			    result.setLastWeekCount(weekCnt);
			    result.setLastDayCount(monthCnt);
			}else{
				String message=jsonObject.getString("message");
				result.setMessage(message);
			}
		} catch (Exception e) {
			BaseUtil.log("Exception", e.toString());
		}
		return result;
	}

}
