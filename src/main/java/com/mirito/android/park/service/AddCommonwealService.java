/*
 * Posts a new commonweal entry to the server and turns the JSON reply into a ResultDataVO.
 * getResult takes eight positional strings and sends them, with the sign held by BaseApplication,
 * as form body fields in one blocking POST to AddCommonweallUrl. On success it parses returnObj
 * into CommonwealVO objects and sets the application-wide needFreshCommonwealList flag. On failure
 * it keeps the server message instead.
 */
package com.mirito.android.park.service;

import com.mirito.android.park.BaseApplication;
import com.mirito.android.park.Constant;
import com.mirito.android.park.entity.CommonwealVO;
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

public class AddCommonwealService implements HttpClientService<ResultDataVO> {

	@Override
	public ResultDataVO getResult(String... params) {
		// Returned on every path; if a step inside the try block throws, it comes back holding
		// only the fields set before that step.
		ResultDataVO result = new ResultDataVO();
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("operate", "POST"));
		// params must hold at least eight entries in this fixed order; these reads run before the
		// try block, so a shorter array throws out of getResult instead of being logged.
		valuePairs.add(new BasicNameValuePair("verticalId", params[0]));
		valuePairs.add(new BasicNameValuePair("content", params[1]));
		valuePairs.add(new BasicNameValuePair("city", params[2]));
		valuePairs.add(new BasicNameValuePair("quick", params[3]));
		valuePairs.add(new BasicNameValuePair("servicetimeT", params[4]));
		valuePairs.add(new BasicNameValuePair("free", params[5]));
		valuePairs.add(new BasicNameValuePair("quata", params[6]));
		valuePairs.add(new BasicNameValuePair("title", params[7]));

		// 凭证，密钥
		valuePairs.add(new BasicNameValuePair("sign",
				BaseApplication.getInstance().sign));

		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(valuePairs);
		HttpUtils http = new HttpUtils();
		try {
			ResponseStream rs = http.sendSync(HttpRequest.HttpMethod.POST,
					Constant.AddCommonweallUrl, requestParams);
			BaseUtil.log("AddCommonweall", rs.readString());
			BaseJsonObj jsonObject = new BaseJsonObj(rs.readString());
			boolean success = jsonObject.getBoolean("success");
			if (success) {
				ArrayList<CommonwealVO> vos = CommonwealVO
						.jsonToObjs(jsonObject.getJSONArray("returnObj"));
				// Marks the cached commonweal list on the shared application object as stale; this
				// happens only when the server reports success.
				BaseApplication.getInstance().needFreshCommonwealList = true;
				result.setReturnData(vos);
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
