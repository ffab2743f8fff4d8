/*
 * Makes a payment with one synchronous POST and returns the request id from the reply. Fields are
 * posted in this order: operate, optional requestId, sign, receivor, quata and optional content,
 * with the sign taken from BaseApplication as set at login. On success the plain returnObj string
 * is stored through setQuestId. On failure the server message is kept.
 */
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

    @Override
    public ResultDataVO getResult(String... params) {
        ResultDataVO result = new ResultDataVO();
        List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
        valuePairs.add(new BasicNameValuePair("operate", "POST"));

        // requestId is optional and is left out when params[0] is null or empty.
        if (!TextUtils.isEmpty(params[0])) {
            valuePairs.add(new BasicNameValuePair("requestId", params[0]));
        }

        valuePairs.add(new BasicNameValuePair("sign", BaseApplication.getInstance().sign));
        // receivor and quata are always sent. params needs at least four entries, because [3]
        // is read even when content is blank.
        valuePairs.add(new BasicNameValuePair("receivor", params[1]));
        valuePairs.add(new BasicNameValuePair("quata", params[2]));
        // Uses the same null-or-empty test as requestId: a blank content value is left out of the
        // body rather than sent empty.
        if (!TextUtils.isEmpty(params[3])) {
            valuePairs.add(new BasicNameValuePair("content", params[3]));
        }
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter(valuePairs);
        HttpUtils http = new HttpUtils();
        try {
            ResponseStream rs = http.sendSync(HttpRequest.HttpMethod.POST, Constant.PayUrl, requestParams);
            BaseUtil.log("Pay", rs.readString());
            BaseJsonObj jsonObject = new BaseJsonObj(rs.readString());
            boolean success = jsonObject.getBoolean("success");
            // Set before the branch. If reading returnObj throws, the result keeps success true
            // with no quest id, and the catch only logs the exception.
            result.setSuccess(success);
            if (success) {
                String questId = jsonObject.getString("returnObj");
                // returnObj is taken as a plain string, as in PayAppendService, unlike the nested
                // requestid that GradBillService reads.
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
