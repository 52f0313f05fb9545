/*
 * Asks getKnoProtalList for the list of knowledge portals. It takes no arguments, sends only the
 * session and user from Global, and gets its reply read by RspGetKnoPortalListEvent.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqGetKnoPortalListEvent extends ReqKCoolEvent{

	public ReqGetKnoPortalListEvent() {
		super(ReqKCoolEvent.REQ_GET_KNOPORTALLIST_EVENT);
		methodName = "getKnoProtalList";
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspGetKnoPortalListEvent();
	}

}
