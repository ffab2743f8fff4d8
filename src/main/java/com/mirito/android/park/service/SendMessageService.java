/*
 * Posts message content to a receiver, with the stored sign, to the send-message endpoint. It
 * returns a ResultDataVO with the reply's success flag and, when sending fails, the server's
 * message. The request blocks the calling thread through sendSync.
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

public class SendMessageService implements HttpClientService<ResultDataVO> {
    @Override
    public ResultDataVO getResult(String... params) {
        ResultDataVO result = new ResultDataVO();
        List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();

        valuePairs.add(new BasicNameValuePair("operate", "POST"));
        // params[0] is the content and params[1] the receiver. Both are read before the try, so a
        // short array throws to the caller.
        valuePairs.add(new BasicNameValuePair("content", params[0]));
        valuePairs.add(new BasicNameValuePair("receiver", params[1]));
        valuePairs.add(new BasicNameValuePair("sign", BaseApplication.getInstance().sign));
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter(valuePairs);
        HttpUtils http = new HttpUtils();
        try {
            ResponseStream rs = http.sendSync(HttpRequest.HttpMethod.POST, Constant.SendMessageUrl, requestParams);
            BaseUtil.log("SendMessage", rs.readString());
            BaseJsonObj jsonObject = new BaseJsonObj(rs.readString());
        	boolean success = jsonObject.getBoolean("success");
        	result.setSuccess(success);
        	// The message is copied only on failure, so a successful result carries no message.
        	if (!success) {
        		String message = jsonObject.getString("message");
        		result.setMessage(message);	
        	}
        } catch (Exception e) {
        	
        	// Network and JSON errors are logged only, and the result keeps just the fields set
        	// before the failure.
        	BaseUtil.log("Exception", e.toString());
        }

        return result;
    }
}
