/*
 * Sends a GET to the sign-refresh endpoint with the stored sign both as a query parameter and as
 * the x-auth-token header, and reports the reply's success flag and failure message in a
 * ResultDataVO. It blocks the calling thread through sendSync, and it takes nothing from params.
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

public class RefreshSigninService implements HttpClientService<ResultDataVO> {
    
    @Override
    public ResultDataVO getResult(String... params) {
        ResultDataVO result = new ResultDataVO();
        List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();

        valuePairs.add(new BasicNameValuePair("operate", "GET"));
        valuePairs.add(new BasicNameValuePair("sign", BaseApplication.getInstance().sign));
        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter(valuePairs);
        
        // The header value and the query value are both read from the BaseApplication singleton at
        // call time, so they always carry the same sign.
        requestParams.addHeader("x-auth-token", BaseApplication.getInstance().sign);
        HttpUtils http = new HttpUtils();
        try {
        	
            ResponseStream rs = http.sendSync(HttpRequest.HttpMethod.GET, Constant.RefreshSign, requestParams);
            
            BaseUtil.log("RefreshSign", rs.readString());
            BaseJsonObj jsonObject = new BaseJsonObj(rs.readString());
        	boolean success = jsonObject.getBoolean("success");
        	// Only the success flag, plus the message on failure, is taken from the reply. This
        	// method writes nothing back to BaseApplication.
        	result.setSuccess(success);
        	if (!success) {
        		String message = jsonObject.getString("message");
        		result.setMessage(message);	
        	}
        } catch (Exception e) {
        	
        	// Network and JSON errors are logged, and the result is returned with only the fields
        	// set before the failure.
        	BaseUtil.log("Exception", e.toString());
        }

        return result;
    }

}
