// Stand-in for Umeng share's PlatformConfig: the app keys of the share platforms, kept in memory.
package com.umeng.socialize;

import java.util.HashMap;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class PlatformConfig {
	static final HashMap<SHARE_MEDIA, String[]> KEYS = new HashMap<SHARE_MEDIA, String[]>();

	public static void setWeixin(String appId, String appSecret) {
		KEYS.put(SHARE_MEDIA.WEIXIN, new String[] { appId, appSecret });
		KEYS.put(SHARE_MEDIA.WEIXIN_CIRCLE, new String[] { appId, appSecret });
	}

	public static void setQQZone(String appId, String appKey) {
		KEYS.put(SHARE_MEDIA.QQ, new String[] { appId, appKey });
		KEYS.put(SHARE_MEDIA.QZONE, new String[] { appId, appKey });
	}
}
