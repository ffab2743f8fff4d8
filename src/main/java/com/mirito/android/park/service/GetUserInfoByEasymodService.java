/*
 * Looks up several users in one synchronous POST and returns them as a list of UserVO inside a
 * ResultDataVO. Unlike the single-user lookup, this call sends no sign and sets no cache expiry. A
 * true success flag fills the result with the parsed returnObj array. A false flag copies the
 * server message instead.
 */
package com.mirito.android.park.service;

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
 * 获取user信息
 *
 */
public class GetUserInfoByEasymodService implements HttpClientService<ResultDataVO> {

    /**
     * params[0] is a comma-separated list of user ids, posted to the server as form fields.
     */
    @Override
    public ResultDataVO getResult(String... params) {
        ResultDataVO result = new ResultDataVO();
        List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
        valuePairs.add(new BasicNameValuePair("operate", "GET"));
        // For example, "u1,u2" yields two userids fields, u1 and u2. Java's split drops trailing
        // empty pieces, so "u1,u2," also gives two, while an empty string gives one empty userids
        // value.
        String[] usercode = params[0].split(",");
        for (int i = 0; i < usercode.length; i++) {
            valuePairs.add(new BasicNameValuePair("userids", usercode[i]));
        }
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter(valuePairs);
        HttpUtils http = new HttpUtils();
        try {
            ResponseStream rs = http.sendSync(HttpRequest.HttpMethod.POST, Constant.GetUserListByEasymodUrl, requestParams);
            BaseUtil.log("GetUserListByEasymod", rs.readString());
            BaseJsonObj jsonObject = new BaseJsonObj(rs.readString());
            boolean success = jsonObject.getBoolean("success");
            if (success) {
                ArrayList<UserVO> vos = UserVO.jsonToObjs(jsonObject.getJSONArray("returnObj"));
                result.setReturnData(vos);
            } else {
                String message = jsonObject.getString("message");
                result.setMessage(message);
            }
            // Reached only when parsing finishes. An exception above leaves the flag at its
            // initial value and is only logged.
            result.setSuccess(success);
        } catch (Exception e) {
            BaseUtil.log("Exception", e.toString());
        }
        return result;
    }

}
