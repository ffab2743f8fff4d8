/*
 * Uploads one local file as multipart form data, where the action argument picks both the form
 * field name and the URL suffix. The reply's state and url fields decide the outcome. On success
 * the server path of the file goes onto the result through setFileString; otherwise the server
 * message does.
 */
package com.mirito.android.park.service;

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
 * @描述 上传文件services
 * 
 */
public class UploadFileService implements HttpClientService<ResultDataVO> {

	@Override
	public ResultDataVO getResult(String... params) {
		ResultDataVO result = new ResultDataVO();

		// params: action, filePath

		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("operate", "POST"));
		valuePairs.add(new BasicNameValuePair("action", params[0]));

		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(valuePairs);

		String type = "";

		// Example: action "uploadvideo" sends the file under the field upvideofile to
		// UploadFileUrl + "uploadvideo". Any action other than these three leaves type as the
		// empty string set above.
		if (params[0].equals("uploadimage")) {
			type = "upimgfile";
		} else if (params[0].equals("uploadvideo")) {
			type = "upvideofile";
		} else if (params[0].equals("uploadfile")) {
			type = "upDocfile";
		}

		// The File is built from params[1] before the try, so passing fewer than two arguments
		// throws out of the method.
		requestParams.addBodyParameter(type, new File(params[1]));

		HttpUtils http = new HttpUtils();

		try {
			ResponseStream rs = http.sendSync(HttpRequest.HttpMethod.POST,
					Constant.UploadFileUrl + params[0], requestParams);

			BaseUtil.log("UploadFile", rs.readString());

			BaseJsonObj jsonObject = new BaseJsonObj(rs.readString());

			// This reply has no boolean success flag. Only an exact, case-sensitive match of
			// SUCCESS in state counts.
			if (jsonObject.getString("state").equals("SUCCESS")) {
				result.setSuccess(true);

				String filePath = jsonObject.getString("url");

				result.setFileString(filePath);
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
