// Stand-in for the HTTP library's HttpHandler: the handle download() returns (callers ignore it).
package com.lidroid.xutils.http;

/**
 * Has no members here, so a download cannot be cancelled through it, as the library's handler
 * allows.
 */
public class HttpHandler<T> {
}
