/*
 * Creates or updates a skill entry on the server; which one depends on the flag given at
 * construction. getResult builds five fixed form fields and can expand four comma-separated
 * attachment strings into repeated fields. It can also add an id, then appends the stored sign and
 * makes one blocking POST to the update URL or the add URL. On success the returnObj array is
 * parsed into SpacialtyVO objects on the result; on failure the server message is kept.
 */
package com.mirito.android.park.service;

import android.text.TextUtils;

import com.mirito.android.park.BaseApplication;
import com.mirito.android.park.Constant;
import com.mirito.android.park.entity.ResultDataVO;
import com.mirito.android.park.entity.SpacialtyVO;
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

public class AddSkillService implements HttpClientService<ResultDataVO> {

	/**
	 * Fixed for the object's life: true selects UpdateSpacialtyUrl and false selects
	 * AddSpacialtyUrl.
	 */
	private boolean isUpdate;

	public AddSkillService(boolean isUpdate) {
		this.isUpdate = isUpdate;
	}

	@Override
	public ResultDataVO getResult(String... params) {
		ResultDataVO result = new ResultDataVO();
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("operate", "POST"));
		valuePairs.add(new BasicNameValuePair("content", params[0]));
		valuePairs.add(new BasicNameValuePair("vertical", params[1]));
		valuePairs.add(new BasicNameValuePair("city", params[2]));
		valuePairs.add(new BasicNameValuePair("price", params[3]));
		valuePairs.add(new BasicNameValuePair("pricekbn", params[4]));
		// With more than five entries, all four attachment slots at indexes 5 to 8 are read, so
		// callers passing attachments must pass at least nine strings. A missing slot throws out
		// of getResult, since this code is outside the try.
		if (params.length > 5) {
			// 图片
			if (!TextUtils.isEmpty(params[5])) {
				BaseUtil.log("images", params[5]);
				// Each comma-separated value becomes one repeated picture field; "x.png,y.png"
				// adds two, and split drops trailing empty pieces.
				String[] pictures = params[5].split(",");
				for (int i = 0; i < pictures.length; i++) {
					valuePairs.add(new BasicNameValuePair("picture", pictures[i]));
				}
			}
			// 视频
			if (!TextUtils.isEmpty(params[6])) {
				String[] videos = params[6].split(",");
				for (int i = 0; i < videos.length; i++) {
					valuePairs.add(new BasicNameValuePair("video", videos[i]));
				}
			}
			// 文档
			if (!TextUtils.isEmpty(params[7])) {
				String[] files = params[7].split(",");
				for (int i = 0; i < files.length; i++) {
					valuePairs.add(new BasicNameValuePair("file", files[i]));
				}
			}
			// 语音
			if (!TextUtils.isEmpty(params[8])) {
				String[] voice = params[8].split(",");
				for (int i = 0; i < voice.length; i++) {
					valuePairs.add(new BasicNameValuePair("voice", voice[i]));
				}
			}
			// The id goes out only when a tenth, non-empty string is passed; without it the
			// request carries no id field, even when isUpdate is true.
			if (params.length > 9) {
				// spactialtyId
				if (!TextUtils.isEmpty(params[9])) {
					valuePairs.add(new BasicNameValuePair("id", params[9]));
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
			// The URL is chosen on each call from isUpdate, but the form fields are built the same
			// way for both.
			ResponseStream rs = http.sendSync(HttpRequest.HttpMethod.POST, isUpdate ? Constant.UpdateSpacialtyUrl
					: Constant.AddSpacialtyUrl, requestParams);
			BaseUtil.log("AddSpacialty", rs.readString());
			BaseJsonObj jsonObject = new BaseJsonObj(rs.readString());
			boolean success = jsonObject.getBoolean("success");
			if (success) {
				ArrayList<SpacialtyVO> vos = SpacialtyVO
						.jsonToObjs(jsonObject.getJSONArray("returnObj"));
				result.setReturnData(vos);
			} else {
				String message = jsonObject.getString("message");
				result.setMessage(message);
			}
			result.setSuccess(success);
		} catch (Exception e) {
			// Errors are logged and swallowed, and the caller gets the result with whatever was
			// set before the failure.
			BaseUtil.log("Exception", e.toString());
		}
		return result;
	}

}
