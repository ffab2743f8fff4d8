/*
 * Logs a user in with one synchronous POST. On success it stores the returned user id and sign on
 * BaseApplication, where the services that send a sign read them later. The password is never
 * posted as typed: CryptoUtils encodes it together with the username and the current time, and
 * that same time string is also sent as logtime. The isAutoLogin flag, set before getResult is
 * called, chooses which encoding is used.
 */
package com.mirito.android.park.service;

import com.mirito.android.park.BaseApplication;
import com.mirito.android.park.Constant;
import com.mirito.android.park.entity.ResultDataVO;
import com.mirito.android.park.entity.UserVO;
import com.mirito.android.park.utils.BaseJsonObj;
import com.mirito.android.park.utils.BaseUtil;
import com.mirito.android.park.utils.crypto.CryptoUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 登录接口
 *
 */
public class LoginService implements HttpClientService<ResultDataVO> {
    /**
     * Chooses the password encoding in getResult: true uses cryptoUserPwdLngForNative, and false
     * uses cryptoUserPwdLng. It defaults to false, so set it before calling getResult.
     */
    private boolean isAutoLogin;

    public boolean isAutoLogin() {
        return isAutoLogin;
    }

    public void setAutoLogin(boolean isAutoLogin) {
        this.isAutoLogin = isAutoLogin;
    }

    /**
     * params holds the username, the password and a reference time in milliseconds.
     */
    @Override
    public ResultDataVO getResult(String... params) {
        ResultDataVO result = new ResultDataVO();
        List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
        valuePairs.add(new BasicNameValuePair("operate", "POST"));
        // One timestamp feeds logtime, the offset and the password encoding, so all three describe
        // the same instant.
        long logtime = new Date().getTime();
        // params[2] must parse as a long, or the exception is thrown to the caller because
        // this is outside the try block. For example, with now = 1000500 and params[2] =
        // 1000000, the timeoffset is 500.
        long timeoffset = logtime - Long.valueOf(params[2]);
        String time = logtime + "";
        String offset = timeoffset + "";
        valuePairs.add(new BasicNameValuePair("username", params[0]));
        String cryptoString;
        if (isAutoLogin) {
            cryptoString = CryptoUtils.cryptoUserPwdLngForNative(params[1], params[0], time);
        } else {
            cryptoString = CryptoUtils.cryptoUserPwdLng(params[1], params[0], time);
        }
        BaseUtil.log("logtime", time);
        valuePairs.add(new BasicNameValuePair("password", cryptoString));
        valuePairs.add(new BasicNameValuePair("logtime", time));
        valuePairs.add(new BasicNameValuePair("timeoffset", offset));
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter(valuePairs);
        HttpUtils http = new HttpUtils();
        try {
            ResponseStream rs = http.sendSync(HttpRequest.HttpMethod.POST, Constant.LoginUrl, requestParams);
            BaseUtil.log("login", rs.readString());
            BaseJsonObj jsonObject = new BaseJsonObj(rs.readString());
            boolean success = jsonObject.getBoolean("success");
            // Set before the branch. If converting returnObj or reading _id or sign throws, the
            // result still reports success but has no user data attached.
            result.setSuccess(success);
            if (success) {
                UserVO vo = UserVO.jsonToObject(jsonObject.getString("returnObj"));
                // These two assignments update application-wide state. The sign saved here is what
                // GetUserListService, PayService and the other signed requests send.
                BaseApplication.getInstance().userid = jsonObject.getJSONObject("returnObj").getString("_id");
                BaseApplication.getInstance().sign = jsonObject.getJSONObject("returnObj").getString("sign");
                result.setReturnData(vo);
            } else {
                String message = jsonObject.getString("message");
                result.setMessage(message);
            }
        } catch (Exception e) {
            BaseUtil.log("Exception", e.toString());
        }
        return result;
    }
}
