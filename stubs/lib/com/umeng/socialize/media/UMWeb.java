// Stand-in for Umeng share's UMWeb: a web page to share.
package com.umeng.socialize.media;

public class UMWeb extends BaseMediaObject {
	final String url;

	public UMWeb(String url) {
		this.url = url;
	}
}
