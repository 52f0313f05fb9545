// Stand-in for xUtils' HttpException: a failed request (HTTP status or I/O error).
package com.lidroid.xutils.exception;

/**
 * Keeps no exception code, so the HTTP status appears only in the message text, unlike xUtils'
 * HttpException, which also offers getExceptionCode.
 */
public class HttpException extends Exception {
	public HttpException(String message) {
		super(message);
	}

	public HttpException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
