/*
 * Retrieves wallet balances with one synchronous GET and packs them into a ResultDataVO. The
 * reply's returnObj is an object, not an array. Its warlletList array becomes a list of
 * AccountBalanceVO, and its currentQuata string is stored separately on the result. A false
 * success flag keeps only the server message.
 */
package com.mirito.android.park.service;

import com.mirito.android.park.BaseApplication;
import com.mirito.android.park.Constant;
import com.mirito.android.park.entity.AccountBalanceVO;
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
 * 获取钱包
 *
 */
public class GetWarlletService implements HttpClientService<ResultDataVO> {

    public String pdfName;

    /**
     * Loads wallet balances for the "kbn" value in params[0], authenticated with the stored
     * sign. Zero cache expiry keeps every call fresh.
     */
    @Override
    public ResultDataVO getResult(String... params) {
        ResultDataVO result = new ResultDataVO();
        List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
        valuePairs.add(new BasicNameValuePair("operate", "GET"));
        valuePairs.add(new BasicNameValuePair("sign", BaseApplication.getInstance().sign));
        valuePairs.add(new BasicNameValuePair("kbn", params[0]));
        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter(valuePairs);
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(0L);
        try {
            ResponseStream rs = http.sendSync(HttpRequest.HttpMethod.GET, Constant.GetWarlletUrl, requestParams);
            BaseUtil.log("GetWarllet", rs.readString());
            BaseJsonObj jsonObject = new BaseJsonObj(rs.readString());
            boolean success = jsonObject.getBoolean("success");
            // message is read before the success check, so it is fetched on both paths, although
            // only the failure branch stores it.
            String message = jsonObject.getString("message");
            if (success) {
                // warlletList and currentQuata both come from the same returnObj. Any exception
                // from these lookups skips setSuccess and is only logged by the catch.
                ArrayList<AccountBalanceVO> accountBalanceVOs = AccountBalanceVO.jsonToObjs(jsonObject.getJSONObject("returnObj").getJSONArray("warlletList"));
                String currentQuata = jsonObject.getJSONObject("returnObj").getString("currentQuata");
                result.setReturnData(accountBalanceVOs);
                result.setCurrentQuata(currentQuata);
            } else {
                result.setMessage(message);
            }
            // Set last, after the data or the message, so a result whose flag was set also has the
            // fields for that branch filled.
            result.setSuccess(success);
        } catch (Exception e) {
            BaseUtil.log("Exception", e.toString());
        }
        return result;
    }

}
