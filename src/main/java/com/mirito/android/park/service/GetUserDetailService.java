/*
 * Fetches a single user's record with one synchronous HTTP GET and turns the JSON reply into a
 * ResultDataVO. The query carries operate, the ID and the sign held on BaseApplication, which
 * LoginService stores after a successful login. On success the returnObj text is converted by
 * UserVO.jsonToObject into the result's data. Otherwise the server message is copied across.
 */
package com.mirito.android.park.service;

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

/**
 * Fetches one user's detail. params[0] is the user ID and is sent twice: appended to the URL
 * path and as the "ID" query parameter.
 */
public class GetUserDetailService implements HttpClientService<ResultDataVO> {

    @Override
    public ResultDataVO getResult(String... params) {
        ResultDataVO result = new ResultDataVO();
        List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
        valuePairs.add(new BasicNameValuePair("operate", "GET"));
        valuePairs.add(new BasicNameValuePair("ID", params[0]));
        valuePairs.add(new BasicNameValuePair("sign", BaseApplication.getInstance().sign));
        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter(valuePairs);
        HttpUtils http = new HttpUtils();
        // Zero cache expiry for this request, so a repeated lookup of the same ID asks the server
        // again rather than reusing a stored response.
        http.configCurrentHttpCacheExpiry(0L);
        try {
            // sendSync blocks until the response arrives. Network, parse and JSON errors from here
            // on all land in the catch below.
            ResponseStream rs = http.sendSync(HttpRequest.HttpMethod.GET, Constant.GetUserDetailUrl + params[0], requestParams);
            BaseUtil.log("GetUserDetail", rs.readString());
            BaseJsonObj jsonObject = new BaseJsonObj(rs.readString());
            //设置标志符
            boolean success = jsonObject.getBoolean("success");
            if (success) {
                result.setReturnData(UserVO.jsonToObject(jsonObject.getString("returnObj")));
            } else {
                String message = jsonObject.getString("message");
                result.setMessage(message);
            }
            // Set only after parsing succeeds. If anything above throws, the result keeps
            // ResultDataVO's initial success value and carries no message.
            result.setSuccess(success);
        } catch (Exception e) {
            BaseUtil.log("Exception", e.toString());
        }
        return result;
    }

}
