package com.mirito.android.park.service;

import android.text.TextUtils;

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

/**
 * 支付
 *
 */
public class PayService implements HttpClientService<ResultDataVO> {

    /**
     * Posts a payment to a receiver. On success, the returned id is kept as questId.
     */
    @Override
    public ResultDataVO getResult(String... paraVaules) {
        ResultDataVO result = new ResultDataVO();
        List<NameValuePair> preAuthParams = new ArrayList<NameValuePair>();
        preAuthParams.add(new BasicNameValuePair("operate", "POST"));

        // requestId is optional and is left out when paraVaules[0] is null or empty.
        if (!TextUtils.isEmpty(paraVaules[0])) {
            preAuthParams.add(new BasicNameValuePair("requestId", paraVaules[0]));
        }

        preAuthParams.add(new BasicNameValuePair("sign", BaseApplication.getInstance().sign));
        // receivor and quata are always sent. paraVaules needs at least four entries, because [3]
        // is read even when content is blank.
        preAuthParams.add(new BasicNameValuePair("receivor", paraVaules[1]));
        preAuthParams.add(new BasicNameValuePair("quata", paraVaules[2]));
        if (!TextUtils.isEmpty(paraVaules[3])) {
            preAuthParams.add(new BasicNameValuePair("content", paraVaules[3]));
        }
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter(preAuthParams);
        HttpUtils http = new HttpUtils();
        try {
            ResponseStream rs = http.sendSync(HttpRequest.HttpMethod.POST, Constant.PayUrl, requestParams);
            BaseUtil.log("Pay", rs.readString());
            BaseJsonObj jsonObject = new BaseJsonObj(rs.readString());
            boolean success = jsonObject.getBoolean("success");
            result.setSuccess(success);
            if (success) {
                // returnObj is read as a plain string id.
                String questId = jsonObject.getString("returnObj");
                result.setQuestId(questId);
            } else {
                result.setSuccess(false);
                String message = jsonObject.getString("message");
                result.setMessage(message);
            }
        } catch (Exception e) {
            BaseUtil.log("Exception", e.toString());
        }
        return result;
    }

}
