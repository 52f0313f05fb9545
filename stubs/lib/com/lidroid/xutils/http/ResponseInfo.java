// Stand-in for xUtils' ResponseInfo: the result of a request (the reply text, or the downloaded file).
package com.lidroid.xutils.http;

/**
 * Carries only the result, unlike xUtils' ResponseInfo, which also holds the status code, the
 * headers and whether the result came from cache.
 */
public final class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
