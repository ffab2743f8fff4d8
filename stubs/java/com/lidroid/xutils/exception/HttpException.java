// Stand-in for the HTTP library's HttpException: a failed request (status >= 300 or I/O failure).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private int exceptionCode;

	public HttpException(String message) {
		super(message);
	}

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}

	public HttpException(int exceptionCode, String message) {
		super(message);
		this.exceptionCode = exceptionCode;
	}

	/** The HTTP status, or 0 when the request failed before a status came back. */
	public int getExceptionCode() {
		return exceptionCode;
	}
}
