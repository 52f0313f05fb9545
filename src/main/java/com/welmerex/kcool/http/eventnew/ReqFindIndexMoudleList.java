/*
 * Builds the findIndexMoudleList request, whose only parameters are the session and user IDs taken
 * from Global, and names RspFindIndexMoudleList as the event that parses its reply.
 */
package com.welmerex.kcool.http.eventnew;

import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspKCoolEvent;
import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqFindIndexMoudleList extends ReqKCoolEvent {

	public ReqFindIndexMoudleList() {
		super(ReqKCoolEvent.REQ_FINDINDEXMOUDLELIST);
		methodName = "findIndexMoudleList";
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		// The LinkedHashMap keeps insertion order, so sessionId precedes userId.
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspFindIndexMoudleList();
	}

}
