/*
 * Builds the getKnoHomepageNew request for the knowledge home page, sending the session, the user,
 * the target and module ids and an int size. ReqGetKnoHomePageExpaMIdEvent reuses these parameters
 * and changes only the response type.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * 百科主页
 */
public class ReqGetKnoHomepageEvent extends ReqKCoolEvent {
	private String mModuleIdPara;
	private String mTargetIdPara;
	private int mSize;

	public ReqGetKnoHomepageEvent(String targetIdPara, String moduleIdPara,
			int size) {
		super(ReqKCoolEvent.REQ_GET_KNOHOMEPAGE_EVENT);
		mTargetIdPara = targetIdPara;
		mModuleIdPara = moduleIdPara;
		mSize = size;
		methodName = "getKnoHomepageNew";
	}

	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		// homeType is always the fixed value portal, and no constructor argument changes it.
		paramsMapContent.put("homeType", "portal");
		paramsMapContent.put("targetIdPara", mTargetIdPara);
		paramsMapContent.put("moduleIdPara", mModuleIdPara);
		paramsMapContent.put("size", mSize);
		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspGetKnoHomepageEvent();
	}
}
