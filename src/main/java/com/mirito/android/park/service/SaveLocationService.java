/*
 * Posts a longitude and latitude with the stored sign to the save-location endpoint, and reports
 * the outcome in a ResultDataVO holding the success flag and, on failure, the server's message.
 * The request runs synchronously through sendSync.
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

public class SaveLocationService implements HttpClientService<ResultDataVO> {

    @Override
    public ResultDataVO getResult(String... params) {
        ResultDataVO result = new ResultDataVO();
        List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();

        valuePairs.add(new BasicNameValuePair("operate", "POST"));
        // Coordinates arrive as strings, with longitude at params[0] and latitude at params[1].
        // They are sent as given, with no parsing or range check, and a missing element throws
        // before the try.
        valuePairs.add(new BasicNameValuePair("longitude", params[0]));
        valuePairs.add(new BasicNameValuePair("latitude", params[1]));
        valuePairs.add(new BasicNameValuePair("sign", BaseApplication.getInstance().sign));
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter(valuePairs);
        HttpUtils http = new HttpUtils();
        try {
            ResponseStream rs = http.sendSync(HttpRequest.HttpMethod.POST, Constant.SaveLocationUrl, requestParams);
            BaseUtil.log("SaveLocation", rs.readString());
            BaseJsonObj jsonObject = new BaseJsonObj(rs.readString());
        	boolean success = jsonObject.getBoolean("success");
        	result.setSuccess(success);
        	// The message is copied only when the reply reports failure.
        	if (!success) {
        		String message = jsonObject.getString("message");
        		result.setMessage(message);	
        	}
        } catch (Exception e) {
        	
        	// Send or parse errors are logged, and the result keeps only the fields already set.
        	BaseUtil.log("Exception", e.toString());
        }

        return result;
    }

}
