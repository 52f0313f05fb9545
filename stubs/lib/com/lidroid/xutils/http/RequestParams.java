// Stand-in for xUtils' RequestParams: the charset, headers and file parts of a request.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;

public class RequestParams {
	final String charset;
	final ArrayList<String[]> headers = new ArrayList<String[]>();
	final ArrayList<Object[]> files = new ArrayList<Object[]>();

	public RequestParams() {
		this("UTF-8");
	}

	public RequestParams(String charset) {
		this.charset = charset;
	}

	public void addHeader(String name, String value) {
		headers.add(new String[] { name, value });
	}

	/**
	 * Only file parts can be added; xUtils' RequestParams also takes query-string parameters,
	 * plain body parameters and entities.
	 */
	public void addBodyParameter(String key, File file, String mimeType) {
		files.add(new Object[] { key, file, mimeType });
	}
}
