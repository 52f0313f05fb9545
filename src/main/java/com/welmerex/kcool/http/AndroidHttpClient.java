/*
 * A DefaultHttpClient with 30-second connect and read timeouts. Its close shuts down the
 * connection manager, which leaves the client unusable afterwards.
 */
package com.welmerex.kcool.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 推送服务用的HttpClient（30秒超时），用完调用close()
 */
@SuppressWarnings("deprecation")
public class AndroidHttpClient extends DefaultHttpClient {

	public AndroidHttpClient() {
		super(createParams());
	}

	private static HttpParams createParams() {
		HttpParams params = new BasicHttpParams();
		// Both values are milliseconds: 30000 ms to connect, and 30000 ms to wait for data on the
		// socket.
		HttpConnectionParams.setConnectionTimeout(params, 30000);
		HttpConnectionParams.setSoTimeout(params, 30000);
		return params;
	}

	@Override
	public void close() {
		getConnectionManager().shutdown();
	}
}
