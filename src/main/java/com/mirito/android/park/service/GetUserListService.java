/*
 * Fetches a list of users with one synchronous GET and wraps them in a ResultDataVO. The query
 * parameters carry the operate marker, the filter value and the sign from BaseApplication, which
 * LoginService sets on login. The reply's success flag decides the outcome: either the returnObj
 * array becomes a list of UserVO, or the server message is kept instead.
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
 * 获取user列表
 */
public class GetUserListService implements HttpClientService<ResultDataVO> {

    /**
     * Lists users filtered by the "vertical" value in params[0]. The sign stored at login is
     * sent with it.
     */
    @Override
    public ResultDataVO getResult(String... params) {

        ResultDataVO result = new ResultDataVO();
        List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
        valuePairs.add(new BasicNameValuePair("operate", "GET"));
        // params[0] is read before the try block, so a call with no arguments throws to the caller
        // rather than producing a failed result.
        valuePairs.add(new BasicNameValuePair("vertical", params[0]));
        valuePairs.add(new BasicNameValuePair("sign", BaseApplication.getInstance().sign));
        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter(valuePairs);
        // No cache expiry is set here, unlike the detail and wallet lookups, so HttpUtils' own
        // cache settings apply to this GET.
        HttpUtils http = new HttpUtils();
        try {
            ResponseStream rs = http.sendSync(HttpRequest.HttpMethod.GET, Constant.GetUserListUrl, requestParams);
            BaseUtil.log("GetUserList", rs.readString());
            BaseJsonObj jsonObject = new BaseJsonObj(rs.readString());
            boolean success = jsonObject.getBoolean("success");
            if (success) {
                ArrayList<UserVO> vos = UserVO.jsonToObjs(jsonObject.getJSONArray("returnObj"));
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
