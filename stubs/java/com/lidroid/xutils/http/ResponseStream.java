// Stand-in for the HTTP library's ResponseStream: the body is read once and kept, so readString()
// gives the same text on every call.
package com.lidroid.xutils.http;

import java.io.IOException;

public class ResponseStream {

	private final String body;

	public ResponseStream(String body) {
		this.body = body;
	}

	public String readString() throws IOException {
		return body;
	}
}
