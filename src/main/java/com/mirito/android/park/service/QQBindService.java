/*
 * Posts a token with the stored sign to the QQ bind endpoint. On success it parses "returnObj"
 * into a UserVO and makes it BaseApplication's currentUser, but only when that user has a
 * non-empty usercode. The returned ResultDataVO carries the success flag, or the server's message
 * on failure. The call is synchronous and blocks the calling thread.
 */
package com.mirito.android.park.service;

import android.text.TextUtils;

import com.mirito.android.park.BaseApplication;
import com.mirito.android.park.Constant;
import com.mirito.android.park.entity.ResultDataVO;
import com.mirito.android.park.entity.UserVO;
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

public class QQBindService implements HttpClientService<ResultDataVO> {

    @Override
    public ResultDataVO getResult(String... params) {
        ResultDataVO result = new ResultDataVO();
        List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();

        valuePairs.add(new BasicNameValuePair("operate", "POST"));
        // params[0] is the token. It is read outside the try, so an empty array throws to the
        // caller.
        valuePairs.add(new BasicNameValuePair("token", params[0]));
        valuePairs.add(new BasicNameValuePair("sign", BaseApplication.getInstance().sign));

        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter(valuePairs);
        HttpUtils http = new HttpUtils();
        try {
            ResponseStream rs = http.sendSync(HttpRequest.HttpMethod.POST, Constant.BindQQUrl, requestParams);
            BaseUtil.log("BindQQ", rs.readString());
            BaseJsonObj jsonObject = new BaseJsonObj(rs.readString());
        	boolean success = jsonObject.getBoolean("success");
        	// Success is stored before the user is parsed. If UserVO conversion then throws, the
        	// result still says true even though no user was stored.
        	result.setSuccess(success);
        	if (success) {
        		UserVO vo = UserVO.jsonToObject(jsonObject.getString("returnObj"));
        		// A returned user with an empty usercode leaves the current user unchanged, while
        		// the result still reports success.
        		if (!TextUtils.isEmpty(vo.getUsercode())) {
					BaseApplication.getInstance().currentUser = vo;
				}
        	}else {
        		String message = jsonObject.getString("message");
        		result.setMessage(message);	
        	}
        } catch (Exception e) {
        	
        	// Errors from the request, the JSON or the UserVO conversion are only logged, and the
        	// result keeps whatever fields were already set.
        	BaseUtil.log("Exception", e.toString());
        }

        return result;
    }

}
