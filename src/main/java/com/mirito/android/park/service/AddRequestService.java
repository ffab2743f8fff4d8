/*
 * Submits a new service request with optional attachment lists and keeps the id the server
 * returns. getResult packs eight fixed fields and, when more than eight strings are passed,
 * expands four comma-separated attachment strings into repeated form fields. It then adds the
 * stored sign and makes one blocking POST to NewServicesUrl. On success the returnObj string is
 * stored both on the result and in BaseApplication.questID, so later code can read the latest id
 * from the application object.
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

public class AddRequestService implements HttpClientService<ResultDataVO> {

	@Override
	public ResultDataVO getResult(String... params) {
		ResultDataVO result = new ResultDataVO();
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("operate", "POST"));
		valuePairs.add(new BasicNameValuePair("verticalId", params[0]));
		valuePairs.add(new BasicNameValuePair("content", params[1]));
		valuePairs.add(new BasicNameValuePair("city", params[2]));
		valuePairs.add(new BasicNameValuePair("quick", params[3]));
		valuePairs.add(new BasicNameValuePair("servicetimeT", params[4]));
		valuePairs.add(new BasicNameValuePair("free", params[5]));
		valuePairs.add(new BasicNameValuePair("quata", params[6]));
		valuePairs.add(new BasicNameValuePair("title", params[7]));
		// Attachments are all or nothing by position: once the array is longer than eight, indexes
		// 8 through 11 are all read. Callers must therefore pass at least twelve entries, using
		// empty or null strings to skip a kind. Otherwise an ArrayIndexOutOfBoundsException
		// escapes, because this runs outside the try.
		if (params.length > 8) {
			// 图片
			if (!TextUtils.isEmpty(params[8])) {
				BaseUtil.log("images", params[8]);
				// Each comma-separated piece becomes its own repeated picture field; for example
				// "a.jpg,b.jpg" adds two picture pairs, and split drops trailing empty pieces.
				String[] pictures = params[8].split(",");
				for (int i = 0; i < pictures.length; i++) {
					valuePairs.add(new BasicNameValuePair("picture", pictures[i]));
				}
			}
			// 视频
			if (!TextUtils.isEmpty(params[9])) {
				String[] videos = params[9].split(",");
				for (int i = 0; i < videos.length; i++) {
					valuePairs.add(new BasicNameValuePair("video", videos[i]));
				}
			}
			// 文档
			if (!TextUtils.isEmpty(params[10])) {
				String[] files = params[10].split(",");
				for (int i = 0; i < files.length; i++) {
					valuePairs.add(new BasicNameValuePair("file", files[i]));
				}
			}
			// 语音
			if (!TextUtils.isEmpty(params[11])) {
				String[] voice = params[11].split(",");
				for (int i = 0; i < voice.length; i++) {
					valuePairs.add(new BasicNameValuePair("voice", voice[i]));
				}
			}
		}
		// 凭证，密钥
		valuePairs.add(new BasicNameValuePair("sign",
				BaseApplication.getInstance().sign));

		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(valuePairs);
		HttpUtils http = new HttpUtils();
		try {
			ResponseStream rs = http.sendSync(HttpRequest.HttpMethod.POST,
					Constant.NewServicesUrl, requestParams);
			BaseUtil.log("addRequest", rs.readString());
			BaseJsonObj jsonObject = new BaseJsonObj(rs.readString());
			boolean success = jsonObject.getBoolean("success");

			if (success) {
				String questId = jsonObject.getString("returnObj");
				result.setQuestId(questId);
				// Overwrites any id the application held before; only a successful reply changes
				// it.
				BaseApplication.getInstance().questID = questId;
			} else {
				String message = jsonObject.getString("message");
				result.setMessage(message);
			}
			result.setSuccess(success);
		} catch (Exception e) {
			// Sending or parsing failures are only logged, and the returned result then carries no
			// questId.
			BaseUtil.log("Exception", e.toString());
		}
		return result;
	}

}
