/*
 * Uploads an avatar image under the form field upfile to the head-image endpoint. On success it
 * writes the returned url into the avatar of BaseApplication.currentUser instead of returning it
 * on the result. No session sign is added to this request, and success is judged by the reply's
 * state string.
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * @描述 上传头像services
 * 
 */
public class UploadHeadImgService implements HttpClientService<ResultDataVO> {

	@Override
	public ResultDataVO getResult(String... params) {
		ResultDataVO result = new ResultDataVO();

		// params: filePath

		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("operate", "POST"));

		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(valuePairs);
		// params[0] is read before the try, so calling with no argument throws out of the method.
		requestParams.addBodyParameter("upfile", new File(params[0]));

		HttpUtils http = new HttpUtils();

		try {
			ResponseStream rs = http.sendSync(HttpRequest.HttpMethod.POST,
					Constant.UploadHeadUrl, requestParams);

			BaseUtil.log("UploadHead", rs.readString());

			BaseJsonObj jsonObject = new BaseJsonObj(rs.readString());

			// Success is set before currentUser is touched. If currentUser is null, the exception
			// is logged and the caller still sees success.
			if (jsonObject.getString("state").equals("SUCCESS")) {
				result.setSuccess(true);

				String avatarUrl = jsonObject.getString("url");

				BaseApplication.getInstance().currentUser.setAvatarurl(avatarUrl);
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
