/*
 * Registers an account by POSTing the mobile number, verification code, username, password and its
 * confirmation, nickname, reference code and location. Both password fields are passed through
 * CryptoUtils.cryptoUserPwd before sending. The reply's message and success flag are both copied
 * into the returned ResultDataVO whatever the outcome. The request is synchronous.
 */
package com.mirito.android.park.service;

import com.mirito.android.park.Constant;
import com.mirito.android.park.entity.ResultDataVO;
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

public class RegistService implements HttpClientService<ResultDataVO> {

    @Override
    public ResultDataVO getResult(String... params) {
        ResultDataVO result = new ResultDataVO();
        List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
        
        valuePairs.add(new BasicNameValuePair("operate", "POST"));
        //注册手机号
        valuePairs.add(new BasicNameValuePair("mobile", params[0]));
        //验证码
        valuePairs.add(new BasicNameValuePair("verifyCode", params[1]));
        //用户账号
        valuePairs.add(new BasicNameValuePair("username", params[2]));
        //密码
        valuePairs.add(new BasicNameValuePair("password", CryptoUtils.cryptoUserPwd(params[3])));
        //确认密码
        valuePairs.add(new BasicNameValuePair("confirmPassword", CryptoUtils.cryptoUserPwd(params[4])));
        //昵称
        valuePairs.add(new BasicNameValuePair("nickname", params[5]));
        //推荐码
        valuePairs.add(new BasicNameValuePair("reference", params[6]));
        //地理位置
        valuePairs.add(new BasicNameValuePair("location", params[7]));

        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter(valuePairs);
        HttpUtils http = new HttpUtils();
        try {
            ResponseStream rs = http.sendSync(HttpRequest.HttpMethod.POST, Constant.RegistUrl, requestParams);
            BaseUtil.log("Regist", rs.readString());
    		
            BaseJsonObj jsonObject = new BaseJsonObj(rs.readString());
        	boolean success = jsonObject.getBoolean("success");
        	// Unlike the services that read the message only on failure, this one reads and stores
        	// it on success too, so the caller can show the server text either way.
        	String message = jsonObject.getString("message");
        	result.setMessage(message);
        	result.setSuccess(success);
        } catch (Exception e) {
        	
        	// Any exception in sending or parsing is logged, and the result keeps only the fields
        	// set before it.
        	BaseUtil.log("Exception", e.toString());
        }

        return result;
    }

}
