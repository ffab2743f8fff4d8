/*
 * Asks the server to issue a verification code for a mobile number through one synchronous GET and
 * reports the outcome in a ResultDataVO. On success the returnObj value is stored as a plain
 * string with setReturnStr rather than parsed into an object. On failure the server message is
 * stored.
 */
package com.mirito.android.park.service;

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

/**
 * 获取验证码
 *
 */
public class GetVerfCodeService implements HttpClientService<ResultDataVO> {

    /**
     * Requests a verification code for the mobile number in params[0]. The number goes both in
     * the URL path and in the "mobileNo" query parameter. No sign is sent.
     */
    @Override
    public ResultDataVO getResult(String... params) {
        ResultDataVO result = new ResultDataVO();
        List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
        valuePairs.add(new BasicNameValuePair("operate", "GET"));
        valuePairs.add(new BasicNameValuePair("mobileNo", params[0]));
        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter(valuePairs);
        HttpUtils http = new HttpUtils();
        // Zero cache expiry, so a second request for the same number goes to the server again
        // instead of returning a stored reply.
        http.configCurrentHttpCacheExpiry(0L);
        try {
            ResponseStream rs = http.sendSync(HttpRequest.HttpMethod.GET, Constant.VerfCodeUrl + params[0], requestParams);
            BaseUtil.log("VerfCode",rs.readString());
            BaseJsonObj jsonObject = new BaseJsonObj(rs.readString());
            boolean success = jsonObject.getBoolean("success");
            // Set before the branch, unlike several services here. If reading returnObj or message
            // then throws, the result already holds the parsed flag, for example success true with
            // no return string.
            result.setSuccess(success);
            if (success) {
                result.setReturnStr(jsonObject.getString("returnObj"));
            } else {
                String message = jsonObject.getString("message");
                result.setMessage(message);
            }
        } catch (Exception e) {
            BaseUtil.log("Exception",e.toString());
        }
        return result;
    }

}
