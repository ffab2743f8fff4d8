/*
 * Binds a mobile number to the account with one synchronous POST carrying the number, the encoded
 * password, the validation code and the stored sign. On success the returned user replaces
 * BaseApplication.currentUser, the same field GradBillService reads its user id from. The
 * ResultDataVO carries only the success flag or the server message; the parsed user is not put
 * into it.
 */
package com.mirito.android.park.service;

import android.text.TextUtils;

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
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 手机绑定
 *
 */
public class MobileBindService implements HttpClientService<ResultDataVO> {

    @Override
    public ResultDataVO getResult(String... params) {

        ResultDataVO result = new ResultDataVO();
        List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
        valuePairs.add(new BasicNameValuePair("operate", "POST"));
        // params holds the mobile number, the plain password and the validation code. This
        // password encoding takes no time value, unlike login.
        valuePairs.add(new BasicNameValuePair("mobile", params[0]));
        valuePairs.add(new BasicNameValuePair("password", CryptoUtils.cryptoUserPwd(params[1])));
        valuePairs.add(new BasicNameValuePair("validatecode", params[2]));
        valuePairs.add(new BasicNameValuePair("sign", BaseApplication.getInstance().sign));
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter(valuePairs);
        HttpUtils http = new HttpUtils();
        try {
            ResponseStream rs = http.sendSync(HttpRequest.HttpMethod.POST, Constant.BindMobileUrl, requestParams);
            BaseUtil.log("BindMobile", rs.readString());
            BaseJsonObj jsonObject = new BaseJsonObj(rs.readString());
            boolean success = jsonObject.getBoolean("success");
            // Set before parsing the user, so a failure while converting returnObj is logged and
            // the result still reports success.
            result.setSuccess(success);
            if (success) {
                UserVO vo = UserVO.jsonToObject(jsonObject.getString("returnObj"));
                // currentUser is replaced only when the returned user has a non-empty usercode.
                // TextUtils.isEmpty also treats null as empty, so a reply without a usercode
                // leaves the previous user in place while success stays true.
                if (!TextUtils.isEmpty(vo.getUsercode())) {
                    BaseApplication.getInstance().currentUser = vo;
                }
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
