/*
 * Builds a findIMConversationList request that pages by a lastDate value and a page size rather
 * than a page number, adding the session and user from Global. RspFindIMConversationListEvent
 * reads the reply.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqFindIMConversationListEvent extends ReqKCoolEvent {

	private String lastDate;
	private String pageSize;

	/**
	 * Both values are strings passed through unchanged; the lastDate format is whatever the caller
	 * supplies.
	 */
	public ReqFindIMConversationListEvent(String lastDate, String pageSize) {
		super(ReqKCoolEvent.REQ_findIMConversationList_EVENT);
		this.lastDate = lastDate;
		this.pageSize = pageSize;
		methodName = "findIMConversationList";
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		paramsMapContent.put("lastDate", lastDate);
		paramsMapContent.put("pageSize", pageSize);
		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspFindIMConversationListEvent();
	}

}
