// Stand-in for xUtils' HttpRequest: only its HttpMethod names.
package com.lidroid.xutils.http.client;

public class HttpRequest {
	public enum HttpMethod {
		/**
		 * Only GET and POST; xUtils also names PUT, DELETE, HEAD and other methods.
		 */
		GET, POST
	}
}
