package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * Requests the list of xjlx templates. It needs only the session and user ids from Global, and
 * RspFindXjlxTempleteListEvent parses the reply.
 */
public class ReqFindXjlxTempleteListEvent extends ReqKCoolEvent{

	/**
	 * The request takes no arguments, so every instance sends the same parameters for the current
	 * session.
	 */
	public ReqFindXjlxTempleteListEvent() {
		super(ReqKCoolEvent.REQ_FINDXJLXTEMPLETELIST_EVENT);
		methodName = "findXjlxTempleteList";
	}
	
	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspFindXjlxTempleteListEvent();
	}
	
}
