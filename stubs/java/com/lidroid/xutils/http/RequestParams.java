// Stand-in for the HTTP library's RequestParams: query, body, file and header parameters of one request.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class RequestParams {

	private final List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
	private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();
	private final Map<String, File> fileParams = new LinkedHashMap<String, File>();
	private final List<String[]> headers = new ArrayList<String[]>();

	public void addQueryStringParameter(List<NameValuePair> nameValuePairs) {
		queryParams.addAll(nameValuePairs);
	}

	public void addBodyParameter(List<NameValuePair> nameValuePairs) {
		bodyParams.addAll(nameValuePairs);
	}

	/** Adding a file makes the request multipart/form-data. */
	public void addBodyParameter(String key, File file) {
		fileParams.put(key, file);
	}

	public void addHeader(String name, String value) {
		headers.add(new String[] { name, value });
	}

	public List<NameValuePair> getQueryStringParams() {
		return queryParams;
	}

	public List<NameValuePair> getBodyParams() {
		return bodyParams;
	}

	public Map<String, File> getFileParams() {
		return fileParams;
	}

	/** Each entry is { name, value }. */
	public List<String[]> getHeaders() {
		return headers;
	}
}
