/*
 * Posts a service request to the temp-save endpoint. It carries the vertical id, content, city,
 * quick flag, service time, free flag, quota and title from params[0] through params[7], plus the
 * stored sign. The reply's success flag, and its message on failure, go into the returned
 * ResultDataVO. The call is synchronous.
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

public class SaveTempRequestService implements HttpClientService<ResultDataVO> {

    @Override
    public ResultDataVO getResult(String... params) {
        ResultDataVO result = new ResultDataVO();
        List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();

        valuePairs.add(new BasicNameValuePair("operate", "POST"));
        //领域项目ID
        valuePairs.add(new BasicNameValuePair("verticalId", params[0]));
        // 服务内容
        valuePairs.add(new BasicNameValuePair("content", params[1]));
        // 服务城市
        valuePairs.add(new BasicNameValuePair("city", params[2]));
        // 是否加急
        valuePairs.add(new BasicNameValuePair("quick", params[3]));
        // 服务时间
        valuePairs.add(new BasicNameValuePair("servicetimeT", params[4]));
        // 是否免费
        valuePairs.add(new BasicNameValuePair("free", params[5]));
        // 配额
        valuePairs.add(new BasicNameValuePair("quata", params[6]));
        //标题
        valuePairs.add(new BasicNameValuePair("title", params[7]));
        
        // The sign is appended last and read from the BaseApplication singleton at call time.
        valuePairs.add(new BasicNameValuePair("sign", BaseApplication.getInstance().sign));
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter(valuePairs);
        
        HttpUtils http = new HttpUtils();
        try {
            ResponseStream rs = http.sendSync(HttpRequest.HttpMethod.POST, Constant.TempSaveServicesUrl, requestParams);
            BaseUtil.log("TempSaveServices", rs.readString());
            BaseJsonObj jsonObject = new BaseJsonObj(rs.readString());
        	boolean success = jsonObject.getBoolean("success");
        	// On success, "returnObj" is read but nothing from it is put into the result, so
        	// callers get only the success flag.
        	if (success) {
        		jsonObject.getString("returnObj");
        	}else {
        		String message = jsonObject.getString("message");
        		result.setMessage(message);	
        	}
        	// Success is stored after the branch, so an exception in either branch leaves it unset
        	// on the result.
        	result.setSuccess(success);
        } catch (Exception e) {
        	
        	BaseUtil.log("Exception", e.toString());
        }

        return result;
    }


}
