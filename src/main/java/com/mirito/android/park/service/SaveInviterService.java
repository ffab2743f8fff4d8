/*
 * Posts a reference (inviter) code with the stored sign to the save-inviter endpoint, and returns
 * a ResultDataVO with the reply's success flag plus its message when the call fails. The request
 * is synchronous and blocks the calling thread.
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

public class SaveInviterService implements HttpClientService<ResultDataVO> {

    @Override
    public ResultDataVO getResult(String... params) {
        ResultDataVO result = new ResultDataVO();
        List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();

        valuePairs.add(new BasicNameValuePair("operate", "POST"));
        // params[0] is the reference code. It is read before the try, so an empty array throws to
        // the caller.
        valuePairs.add(new BasicNameValuePair("reference", params[0]));
        // The sign comes from the BaseApplication singleton and must already be set.
        valuePairs.add(new BasicNameValuePair("sign", BaseApplication.getInstance().sign));

        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter(valuePairs);
        HttpUtils http = new HttpUtils();
        try {
            ResponseStream rs = http.sendSync(HttpRequest.HttpMethod.POST, Constant.SaveInviterUrl, requestParams);
            BaseUtil.log("SaveInviterUrl", rs.readString());
            BaseJsonObj jsonObject = new BaseJsonObj(rs.readString());
        	boolean isSuccess = jsonObject.getBoolean("success");
        	result.setSuccess(isSuccess);
        	// The message is copied only on failure, so a successful result carries no message.
        	if (!isSuccess) {
        		String message = jsonObject.getString("message");
        		result.setMessage(message);	
        	}
        } catch (Exception e) {
        	
        	// Network and JSON errors are logged only, and the result keeps whatever was set
        	// before the failure.
        	BaseUtil.log("Exception", e.toString());
        }

        return result;
    }

}
