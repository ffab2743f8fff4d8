/*
 * Fetches a two-level category tree with a blocking HTTP GET and turns it into CategoryVO objects,
 * each holding its own list of CategoryItemVO children. params[0] is the type and params[1] the
 * kbn, and the type is also appended to the URL. The returnObj array is walked top level first,
 * then each entry's child array. Per-entry try blocks skip a bad entry instead of failing the
 * rest. Only returnData is ever set, so success and message keep their ResultDataVO defaults, and
 * a request or parse failure leaves returnData unset.
 */
package com.mirito.android.park.service;

import com.mirito.android.park.Constant;
import com.mirito.android.park.entity.CategoryItemVO;
import com.mirito.android.park.entity.CategoryVO;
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
import org.json.JSONArray;
import org.json.JSONObject;

public class GetCategoryService implements HttpClientService<ResultDataVO> {

	@Override
	public ResultDataVO getResult(String... params) {
		ResultDataVO result = new ResultDataVO();
		
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();		
		valuePairs.add(new BasicNameValuePair("operate", "GET"));
		// At least two params are required; fewer throws ArrayIndexOutOfBoundsException here,
		// outside the try block, so it reaches the caller instead of being logged.
		valuePairs.add(new BasicNameValuePair("type", params[0]));
		valuePairs.add(new BasicNameValuePair("kbn", params[1]));
		RequestParams requestParams = new RequestParams();
		requestParams.addQueryStringParameter(valuePairs);
		HttpUtils http = new HttpUtils();

		try {
			// sendSync blocks the calling thread until the response arrives.
			ResponseStream rs = http.sendSync(HttpMethod.GET, Constant.GetCategoryUrl + params[0], requestParams);
			BaseUtil.log("GetCategory", rs.readString());
			
			BaseJsonObj json = new BaseJsonObj(rs.readString());
			
			JSONArray firstCategoryArr = json.getJSONArray("returnObj");
			ArrayList<CategoryVO> vos = new ArrayList<CategoryVO>();
			
			int size = firstCategoryArr.length();
			JSONObject firstCategory;
			CategoryVO vo;
			JSONArray secondCategoryArr;
			int size2;
			JSONObject secondCategory;
			CategoryItemVO itemvo;

			// A fresh list is created for each top-level category inside the loop, so no two
			// CategoryVO objects share a child list.
			ArrayList<CategoryItemVO> secondCategorys = new ArrayList<CategoryItemVO>();
			
			for(int i = 0; i < size; i++) {
				// a non-object entry aborts the whole parse
				firstCategory = firstCategoryArr.getJSONObject(i);
				try {
					String name = firstCategory.getString("name");
					String first_id = firstCategory.getString("id");
					vo = new CategoryVO(name, first_id);
					
					secondCategoryArr = firstCategory.getJSONArray("child");
					secondCategorys = new ArrayList<CategoryItemVO>();
					size2 = secondCategoryArr.length();
					for (int j = 0; j < size2; j++) {
						// a non-object child entry drops the whole category
						secondCategory = secondCategoryArr.getJSONObject(j);
						try {
							String name_second = secondCategory.getString("name");
							String second_id = secondCategory.getString("id");
							
							itemvo = new CategoryItemVO(name_second, second_id);
							// A child with a missing or non-boolean hasChild is treated as having
							// children (true).
							try {
								itemvo.setHasChild(secondCategory.getBoolean("hasChild"));
							} catch (Exception e) {
								itemvo.setHasChild(true);
							}
							// When fullname is absent, the short name is used; name was already
							// read successfully above, so this fallback cannot throw for an entry
							// that got this far.
							try {
								itemvo.setFullName(secondCategory.getString("fullname"));
							} catch (Exception e) {
								itemvo.setFullName(secondCategory.getString("name"));
							}
								
							secondCategorys.add(itemvo);
						} catch (Exception e) {
							// skip malformed child category
						}
					}
					vo.setSecendCategorys(secondCategorys);
					vos.add(vo);
				} catch (Exception e) {
					// skip malformed category
				}
			}
			
			// This runs even when every entry was skipped, so an empty list means no usable
			// categories, not a failed request.
			result.setReturnData(vos);
			
		} catch (Exception e) {
			BaseUtil.log("Exception", e.toString());
		}
		return result;
	}

}
