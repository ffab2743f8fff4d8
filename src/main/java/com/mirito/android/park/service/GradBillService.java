/*
 * Submits a bill request with one synchronous POST of form fields and returns, inside a
 * ResultDataVO, the request id the server sends back. It depends on two pieces of shared state on
 * BaseApplication: the current user's id and the sign set by LoginService. On success the id is
 * read from returnObj.requestid and stored with setQuestId.
 */
package com.mirito.android.park.service;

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
 * 获得账单
 *
 */
public class GradBillService implements HttpClientService<ResultDataVO> {

    /**
     * Posts requestid (params[0]) with the current user's id and the stored sign.
     */
    @Override
    public ResultDataVO getResult(String... params) {
        ResultDataVO result = new ResultDataVO();
        List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();

        valuePairs.add(new BasicNameValuePair("operate", "POST"));

        valuePairs.add(new BasicNameValuePair("requestid", params[0]));
        // currentUser is read outside the try block. If it is null, the NullPointerException
        // reaches the caller instead of becoming a failed result.
        valuePairs.add(new BasicNameValuePair("userId", BaseApplication.getInstance().currentUser.getId()));
        valuePairs.add(new BasicNameValuePair("sign", BaseApplication.getInstance().sign));
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter(valuePairs);
        HttpUtils http = new HttpUtils();
        try {
            ResponseStream rs = http.sendSync(HttpRequest.HttpMethod.POST, Constant.GradBillUrl, requestParams);
            BaseUtil.log("GradBill", rs.readString());
            BaseJsonObj jsonObject = new BaseJsonObj(rs.readString());
            boolean success = jsonObject.getBoolean("success");
            if (success) {
                String questId = jsonObject.getJSONObject("returnObj").getString("requestid");
                result.setQuestId(questId);
            } else {
                String message = jsonObject.getString("message");
                result.setMessage(message);
            }
            // Reached only when the reply parsed fully. On any exception the catch logs it, and
            // the result is returned with no quest id and no message.
            result.setSuccess(success);
        } catch (Exception e) {
            BaseUtil.log("Exception", e.toString());
        }
        return result;
    }

}
