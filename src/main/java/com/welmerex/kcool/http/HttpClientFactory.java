/*
 * Shared factory reached through get(). It keeps no state, so every client it returns is
 * independent of the others.
 */
package com.welmerex.kcool.http;

/**
 * HttpClient工厂
 */
public class HttpClientFactory {

	private static final HttpClientFactory sFactory = new HttpClientFactory();

	public static HttpClientFactory get() {
		return sFactory;
	}

	// 每次请求一个新的客户端（请求结束后被关闭）
	public AndroidHttpClient getHttpClient() {
		return new AndroidHttpClient();
	}
}
