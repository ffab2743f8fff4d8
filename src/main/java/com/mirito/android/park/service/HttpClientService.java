/*
 * Contract that every service here implements: getResult takes positional string arguments and
 * returns a T.
 */
package com.mirito.android.park.service;

/**
 *
 * HttpClient 接口
 *
 */
public interface HttpClientService<T> {
	public T getResult(String... params);
}
