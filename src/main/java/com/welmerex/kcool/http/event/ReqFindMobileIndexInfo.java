/*
 * Builds the findMobileIndexInfo request. Besides the session and user ids it carries only a page
 * size, and RspFindMobileIndexInfo parses the reply.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqFindMobileIndexInfo extends ReqKCoolEvent {
	private String mPageSize;
	
	public ReqFindMobileIndexInfo(String pageSize) {
		super(ReqKCoolEvent.REQ_findMobileIndexInfo);
		this.mPageSize = pageSize;
		methodName = "findMobileIndexInfo";
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		// Sent as the caller's string. Nothing here checks that it is numeric.
		paramsMapContent.put("pageSize", mPageSize);
		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspFindMobileIndexInfo();
	}

}
