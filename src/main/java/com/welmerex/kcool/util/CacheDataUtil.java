/*
 * Stores a server XML response as a preference string and later replays it into a caller-supplied
 * response object, whose validity flag reports whether a cache existed and parsed.
 */
package com.welmerex.kcool.util;

import android.content.Context;
import android.text.TextUtils;

import com.welmerex.kcool.http.event.RspKCoolEvent;

/**
 * 列表数据缓存：保存服务器返回的XML，需要时解析到传入的空响应对象
 */
public class CacheDataUtil {

	public static void saveCacheRspCoolEvent(Context context, String file, String key, String xml) {
		ActivityUtil.setPreference(context, file, key, xml);
	}

	/**
	 * 返回传入的rsp；没有缓存时isValidResult()为false
	 */
	public static RspKCoolEvent getCacheRspCoolEvent(Context context, String file, String key,
			RspKCoolEvent rsp) {
		String xml = ActivityUtil.getPreference(context, file, key, "");
		if (TextUtils.isEmpty(xml)) {
			// No cached text means the object is only marked invalid; it is not parsed or
			// otherwise filled.
			rsp.setisValid(false);
		} else {
			rsp.setReturnData(xml);
			// The raw XML is stored on rsp first, and validity is whatever parserResponse returns
			// for it.
			rsp.setisValid(rsp.parserResponse(xml));
		}
		return rsp;
	}
}
