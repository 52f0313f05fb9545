/*
 * An Apache SSLSocketFactory built with a null trust store, so server certificates are checked
 * against the default trust store.
 */
package com.welmerex.kcool.http;

import org.apache.http.conn.ssl.SSLSocketFactory;

import java.security.KeyStore;

/**
 * 推送服务的HTTPS连接（系统证书校验）
 */
@SuppressWarnings("deprecation")
public class FHSSLSocketFactory extends SSLSocketFactory {

	public FHSSLSocketFactory() throws Exception {
		super((KeyStore) null);
	}
}
