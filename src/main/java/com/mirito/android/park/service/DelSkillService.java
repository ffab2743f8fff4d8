/*
 * Deletes one skill by id with a synchronous POST. When the server reports success, the returnObj
 * array is parsed into SpacialtyVO objects and stored as the result's return data. Otherwise the
 * server message is kept instead. Exceptions are logged and leave the result holding only what was
 * set before them.
 */
package com.mirito.android.park.service;

import com.mirito.android.park.BaseApplication;
import com.mirito.android.park.Constant;
import com.mirito.android.park.entity.ResultDataVO;
import com.mirito.android.park.entity.SpacialtyVO;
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
 * 删除某一个技能接口
 * 
 */
public class DelSkillService implements HttpClientService<ResultDataVO> {

	@Override
	public ResultDataVO getResult(String... params) {
		ResultDataVO result = new ResultDataVO();
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("operate", "POST"));
		// params[0] is the skill id; a missing argument throws before the request is built.
		valuePairs.add(new BasicNameValuePair("id", params[0]));
		// logged before the sign is added, so the sign stays out of the log
		BaseUtil.log("DelSpacialty  Params", valuePairs.toString());
		valuePairs.add(new BasicNameValuePair("sign", BaseApplication
				.getInstance().sign));
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(valuePairs);
		HttpUtils http = new HttpUtils();
		try {
			ResponseStream rs = http.sendSync(HttpMethod.POST,
					Constant.DelSpacialtyUrl, requestParams);
			BaseUtil.log("DelSpacialty", rs.readString());
			BaseJsonObj jsonObject = new BaseJsonObj(rs.readString());
			boolean success = jsonObject.getBoolean("success");
			if (success) {
				// On success the reply carries the skill list in returnObj, which
				// SpacialtyVO.jsonToObjs converts for callers to read through the return data.
				ArrayList<SpacialtyVO> vos = SpacialtyVO.jsonToObjs(jsonObject
						.getJSONArray("returnObj"));
				result.setReturnData(vos);
			} else {
				String message = jsonObject.getString("message");
				result.setMessage(message);
			}
			// This is reached only if parsing above did not throw. Otherwise success keeps the
			// default that ResultDataVO starts with.
			result.setSuccess(success);
		} catch (Exception e) {
			BaseUtil.log("Exception", e.toString());
		}
		return result;
	}
}
