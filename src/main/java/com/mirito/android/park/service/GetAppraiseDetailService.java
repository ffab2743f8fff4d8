/*
 * Loads one page of comment details with a synchronous GET. The reply becomes a list of
 * CommentDetailVO objects plus a total count inside a ResultDataVO. The id is used twice: it is
 * appended to the endpoint path and also sent as a query parameter. Errors are logged and the
 * partly filled result is returned.
 */
package com.mirito.android.park.service;

import com.mirito.android.park.BaseApplication;
import com.mirito.android.park.Constant;
import com.mirito.android.park.entity.CommentDetailVO;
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

/**
 * 用户评论详情
 * 
 */
public class GetAppraiseDetailService implements
		HttpClientService<ResultDataVO> {

	/**
	 * Loads comment details and needs params[0] as the id, params[1] as the kbn value and
	 * params[2] as the page number. On success the total comes from count and the list from
	 * returnObj.
	 */
	@Override
	public ResultDataVO getResult(String... params) {
		ResultDataVO result = new ResultDataVO();
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("operate", "GET"));
		valuePairs.add(new BasicNameValuePair("id", params[0]));
		valuePairs.add(new BasicNameValuePair("kbn", params[1]));
		valuePairs.add(new BasicNameValuePair("pageNumber", params[2]));
		valuePairs.add(new BasicNameValuePair("sign",
				BaseApplication.getInstance().sign));
		RequestParams requestParams = new RequestParams();
		// These pairs are appended as a query string to the URL built in the request below.
		requestParams.addQueryStringParameter(valuePairs);
		HttpUtils http = new HttpUtils();
		// Zero cache expiry makes every page request reach the server instead of an xUtils cached
		// response.
		http.configCurrentHttpCacheExpiry(0);
		try {
			// The id is concatenated with no separator added. For an id of "15", the path ends in
			// "15" and the query also carries id=15, so any separator must come from the constant.
			ResponseStream rs = http.sendSync(HttpMethod.GET,
					Constant.GetAppraiseDetailUrl + params[0], requestParams);
			BaseUtil.log("GetAppraiseDetail", rs.readString());
			BaseJsonObj jsonObject = new BaseJsonObj(rs.readString());
			boolean success = jsonObject.getBoolean("success");
			if(success) {
				// The count is read before the list. If reading it throws, neither the total nor
				// the data is set. The total is the server's figure, not the size of this page's
				// list.
				int total = jsonObject.getInt("count");
				ArrayList<CommentDetailVO> vos = CommentDetailVO.jsonToObjs(jsonObject
						.getJSONArray("returnObj"));
				result.setReturnData(vos);
				result.setTotal(total);
			} else {
				String message = jsonObject.getString("message");
				result.setMessage(message);
			}
			// This is skipped whenever parsing throws, leaving success at its default.
			result.setSuccess(success);
		} catch (Exception e) {
			BaseUtil.log("Exception", e.toString());
		}
		return result;
	}
}
