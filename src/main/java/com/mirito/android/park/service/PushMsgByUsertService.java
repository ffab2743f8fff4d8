/*
 * Sends a POST to the push-message endpoint with a request id and the application's stored sign,
 * then turns the JSON reply into a ResultDataVO holding the success flag and, on failure, the
 * server's message. The request goes through sendSync, so the calling thread blocks until the
 * reply or an error arrives.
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

public class PushMsgByUsertService implements HttpClientService<ResultDataVO> {
    
    @Override
    public ResultDataVO getResult(String... params) {
        ResultDataVO result = new ResultDataVO();
        List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();

        valuePairs.add(new BasicNameValuePair("operate", "POST"));
        valuePairs.add(new BasicNameValuePair("requestId", params[0]));
        // The sign is read from the BaseApplication singleton at call time, so it has to be set
        // before this service runs.
        valuePairs.add(new BasicNameValuePair("sign", BaseApplication.getInstance().sign));

        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter(valuePairs);
        HttpUtils http = new HttpUtils();
        try {
            ResponseStream rs = http.sendSync(HttpRequest.HttpMethod.POST, Constant.PushMsgByUserUrl, requestParams);
            BaseUtil.log("PushMsgByUser", rs.readString());
            BaseJsonObj jsonObject = new BaseJsonObj(rs.readString());
        	boolean success = jsonObject.getBoolean("success");
        	result.setSuccess(success);
        	// The message is copied only when the reply reports failure; a successful reply leaves
        	// the message unset.
        	if (!success) {
        		result.setSuccess(false);
        		String message = jsonObject.getString("message");
        		result.setMessage(message);	
        	}
        } catch (Exception e) {
        	
        	// Network and JSON errors end here and are only logged, so the caller gets a result
        	// with just the fields that were set before the failure.
        	BaseUtil.log("Exception", e.toString());
        }

        return result;
    }

}
