/*
 * Builds the findMyShare request, carrying a single name value alongside the session and user IDs
 * from Global, and pairs it with RspFindMyShare, which parses the returned file list.
 */
package com.welmerex.kcool.http.eventnew;

import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspKCoolEvent;
import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqFindMyShare extends ReqKCoolEvent {
	private String name;

	public ReqFindMyShare(String name) {
		super(ReqKCoolEvent.REQ_FINDMYSHARE);
		this.name = name;
		methodName = "findMyShare";
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		// name is sent unchanged, so a null name is stored as a null value.
		paramsMapContent.put("name", name);
		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspFindMyShare();
	}

}
