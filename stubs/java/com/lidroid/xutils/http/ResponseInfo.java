// Stand-in for the HTTP library's ResponseInfo: carries the result of a download.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
