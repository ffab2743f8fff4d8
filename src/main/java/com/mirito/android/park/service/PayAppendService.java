/*
 * Posts an append request to PayAppendUrl with one synchronous POST of form fields and returns the
 * request id from the reply. The id, quata and content are included only when an id is given,
 * while the sign from BaseApplication is always added. A true success flag stores the plain
 * returnObj string as the quest id. A false flag stores the server message.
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
 * 追加付款
 *
 */
public class PayAppendService implements HttpClientService<ResultDataVO> {

    @Override
    public ResultDataVO getResult(String... params) {
        ResultDataVO result = new ResultDataVO();
        List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
        valuePairs.add(new BasicNameValuePair("operate", "POST"));

        // TextUtils.isEmpty treats null as empty. When params[0] is empty, id, quata and
        // content are all left out and only operate and sign are posted. When it is present,
        // params[1] and [2] must exist.
        if (!TextUtils.isEmpty(params[0])) {
            valuePairs.add(new BasicNameValuePair("id", params[0]));
            valuePairs.add(new BasicNameValuePair("quata", params[1]));
            valuePairs.add(new BasicNameValuePair("content", params[2]));
        }

        valuePairs.add(new BasicNameValuePair("sign", BaseApplication.getInstance().sign));
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter(valuePairs);
        HttpUtils http = new HttpUtils();
        try {
            ResponseStream rs = http.sendSync(HttpRequest.HttpMethod.POST, Constant.PayAppendUrl, requestParams);
            BaseUtil.log("PayAppend", rs.readString());
            BaseJsonObj jsonObject = new BaseJsonObj(rs.readString());
            boolean success = jsonObject.getBoolean("success");
            // Set before the branch, so a throw while reading returnObj or message leaves the
            // parsed flag in place, for example true with no quest id.
            result.setSuccess(success);
            if (success) {
                // Unlike GradBillService, returnObj is read here as a plain string, not as an
                // object with a requestid field.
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
