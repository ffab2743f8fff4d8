/*
 * Fetches categories with a GET carrying type, kbn and a URL-encoded term, and maps the JSON array
 * reply into CategoryItemVO entries stored as the result's return data. An empty array gives
 * success false with the message "搜索不到相关信息" (no related information found). A non-empty array
 * gives success true. The call is synchronous.
 */
package com.mirito.android.park.service;

import com.mirito.android.park.Constant;
import com.mirito.android.park.entity.CategoryItemVO;
import com.mirito.android.park.entity.ResultDataVO;
import com.mirito.android.park.utils.BaseUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class QueryCategoryService implements HttpClientService<ResultDataVO> {

	@Override
	public ResultDataVO getResult(String... params) {
		ResultDataVO result = new ResultDataVO();
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("operate", "GET"));
		// The params order differs from the query order: params[0] is type, params[2] is kbn and
		// params[1] is term. Callers therefore must pass at least three values, and a shorter
		// array throws before the try.
		valuePairs.add(new BasicNameValuePair("type", params[0]));
		valuePairs.add(new BasicNameValuePair("kbn", params[2]));
		try {
			// The term is percent-encoded as UTF-8 before it is added. If encoding throws, the
			// term is left out and the request is still sent.
			valuePairs.add(new BasicNameValuePair("term", URLEncoder.encode(params[1], "UTF-8")));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		RequestParams requestParams = new RequestParams();
		requestParams.addQueryStringParameter(valuePairs);
		HttpUtils http = new HttpUtils();
		try {

			ResponseStream rs = http.sendSync(HttpRequest.HttpMethod.GET, Constant.QueryCategoryUrl, requestParams);
			BaseUtil.log("QueryCategory",rs.readString());
			JSONArray arr = new JSONArray(rs.readString());

			// This early return means an empty reply never reaches setReturnData, so the return
			// data stays unset in that case.
			if (arr.length()==0) {
				result.setMessage("搜索不到相关信息");
				result.setSuccess(false);
				return result;
			}
		    ArrayList<CategoryItemVO> vos = new ArrayList<CategoryItemVO>();
			for (int i = 0; i < arr.length() ; i++) {
				
				String name = arr.getJSONObject(i).getString("name");
				String id = arr.getJSONObject(i).getString("id");
				CategoryItemVO itemvo = new CategoryItemVO(name,id);
				try {
					// A missing or non-boolean "hasChild" defaults to true, so such an item is
					// treated as having children.
					itemvo.setHasChild(arr.getJSONObject(i).getBoolean("hasChild"));
				} catch (Exception e) {
					itemvo.setHasChild(true);
				}
				try {
					// When "fullname" is absent, the full name falls back to "name". For example,
					// {"id":"3","name":"A"} gets the full name "A".
					itemvo.setFullName(arr.getJSONObject(i).getString("fullname"));
				} catch (Exception e) {
					itemvo.setFullName(arr.getJSONObject(i).getString("name"));
				}
				vos.add(itemvo);
			}
			
			result.setSuccess(true);
			result.setReturnData(vos);

		} catch (Exception e) {
			
			// A reply that is not an array, or an item missing "name" or "id", lands here, and the
			// result is returned without success or data set by this method.
			BaseUtil.log("Exception", e.toString());
		}
		return result;
	}

}
