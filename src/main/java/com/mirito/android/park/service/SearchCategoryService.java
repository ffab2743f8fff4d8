/*
 * Looks up categories by type, kbn and vertical id with a GET, and maps the JSON array reply into
 * CategoryItemVO entries. The list is set as return data even when it is empty. In that case
 * success is false with the message "搜索不到相关信息" (no related information found). Otherwise success
 * is true. The call is synchronous.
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class SearchCategoryService implements HttpClientService<ResultDataVO> {

	@Override
	public ResultDataVO getResult(String... params) {
		ResultDataVO result = new ResultDataVO();
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();

		valuePairs.add(new BasicNameValuePair("operate", "GET"));
		// Reads params[0] as type, params[2] as kbn and params[3] as vertical id, so callers must
		// pass at least four values. A shorter array throws before the try.
		valuePairs.add(new BasicNameValuePair("type", params[0]));
		valuePairs.add(new BasicNameValuePair("kbn", params[2]));
		valuePairs.add(new BasicNameValuePair("verticalId", params[3]));

		RequestParams requestParams = new RequestParams();
		requestParams.addQueryStringParameter(valuePairs);
		HttpUtils http = new HttpUtils();
		try {
			ResponseStream rs = http.sendSync(HttpRequest.HttpMethod.GET, Constant.SearchCategoryUrl, requestParams);
			BaseUtil.log("searchCategory",rs.readString());
			JSONArray arr = new JSONArray(rs.readString());
			ArrayList<CategoryItemVO> vos = new ArrayList<CategoryItemVO>();
			for (int i = 0; i < arr.length() ; i++) {
				String name = arr.getJSONObject(i).getString("name");
				String id = arr.getJSONObject(i).getString("id");
				CategoryItemVO itemvo = new CategoryItemVO(name,id);
				try {
					// A missing or non-boolean "hasChild" defaults to true.
					itemvo.setHasChild(arr.getJSONObject(i).getBoolean("hasChild"));
				} catch (Exception e) {
					itemvo.setHasChild(true);
				}
				try {
					// When "fullname" is absent, the full name falls back to "name". For example,
					// {"id":"7","name":"B"} gets "B".
					itemvo.setFullName(arr.getJSONObject(i).getString("fullname"));
				} catch (Exception e) {
					itemvo.setFullName(arr.getJSONObject(i).getString("name"));
				}
				vos.add(itemvo);
			}
			// The empty check runs after the loop, so an empty reply still yields an empty list as
			// return data.
			if (arr.length() == 0) {
				result.setMessage("搜索不到相关信息");
				result.setSuccess(false);
			}else {
				result.setSuccess(true);
			}
			result.setReturnData(vos);
		} catch (Exception e) {
			// A reply that is not an array, or an item missing "name" or "id", is logged here, and
			// the result is left without data.
			BaseUtil.log("Exception", e.toString());
		}
		return result;
	}

}
