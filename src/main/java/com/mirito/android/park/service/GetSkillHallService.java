/*
 * Loads one page of the skill hall list, with optional category, sort, city, category id and
 * keyword filters. It returns SkillHallVO objects plus a total count in a ResultDataVO. Filters
 * are positional in params and sent only when non-empty, so callers keep later filters in place by
 * passing empty strings for earlier ones. The request runs synchronously without cache and reports
 * failure only through the returned object and the log.
 */
package com.mirito.android.park.service;

import android.text.TextUtils;

import com.mirito.android.park.BaseApplication;
import com.mirito.android.park.Constant;
import com.mirito.android.park.entity.ResultDataVO;
import com.mirito.android.park.entity.SkillHallVO;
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
 * 所有技能大厅信息.
 * 
 */
public class GetSkillHallService implements HttpClientService<ResultDataVO> {

	/**
	 * Position 1 is sent under the key vertype, not verticalType as in GetPushWorkService, and
	 * position 5 is sent as searchContent rather than vertical. An argument array reused between
	 * the two services therefore maps differently. For example, ("1", "", "", "", "", "abc") sends
	 * operate=GET, pageNumber=1 and searchContent=abc, plus sign if one is stored.
	 */
	@Override
	public ResultDataVO getResult(String... params) {
		ResultDataVO result = new ResultDataVO();
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();// 请求参数
		valuePairs.add(new BasicNameValuePair("operate", "GET"));
		//用户已登录
		if(!TextUtils.isEmpty(BaseApplication.getInstance().sign)){
			valuePairs.add(new BasicNameValuePair("sign",BaseApplication.getInstance().sign));
		}
		//页码
		if(params.length>0){
			// pageNumber is sent whenever params has at least one element, even if that value is
			// empty, unlike the checked filters below.
			valuePairs.add(new BasicNameValuePair("pageNumber",params[0]));
		}
		//类别
		if(params.length>1&&!TextUtils.isEmpty(params[1])){
			valuePairs.add(new BasicNameValuePair("vertype",params[1]));
		}
		//排序规则
		if(params.length>2&&!TextUtils.isEmpty(params[2])){
			valuePairs.add(new BasicNameValuePair("sort",params[2]));
		}
		//城市名称
		if(params.length>3&&!TextUtils.isEmpty(params[3])){
			valuePairs.add(new BasicNameValuePair("city", params[3]));
		}
		//类别ID
		if(params.length>4&&!TextUtils.isEmpty(params[4])){
			valuePairs.add(new BasicNameValuePair("verticalId", params[4]));
		}
		//关键字
		if(params.length>5&&!TextUtils.isEmpty(params[5])){
			valuePairs.add(new BasicNameValuePair("searchContent", params[5]));
		}
		RequestParams requestParams = new RequestParams();
		requestParams.addQueryStringParameter(valuePairs);
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(0);
		try {
			ResponseStream rs = http.sendSync(HttpRequest.HttpMethod.GET,
					Constant.SkillHallUrl, requestParams);
			BaseUtil.log("SkillHall", rs.readString());
			BaseJsonObj jsonObject = new BaseJsonObj(rs.readString());
			boolean success = jsonObject.getBoolean("success");
			if (success) {
				// Both count and returnObj must be present on success. If either is missing, the
				// exception skips setSuccess and no data is set on the result.
				int total=jsonObject.getInt("count");
				ArrayList<SkillHallVO> vos=SkillHallVO.jsonToObjs(jsonObject.getJSONArray("returnObj"));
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
