/*
 * Fetches one discussion's details as HTML through findDiscussionWithHtmlById. It sends the same
 * parameters as the plain detail request, but its parser is RspGetDisDetailWithHtmlEvent.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqGetDisDetailWithHtmlEvent extends ReqKCoolEvent {

	private String mDisID;

	public ReqGetDisDetailWithHtmlEvent(String disId) {
		super(ReqKCoolEvent.REQ_findDiscussionWithHtmlById_EVENT);

		mDisID = disId;

		methodName = "findDiscussionWithHtmlById";
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		paramsMapContent.put("disId", mDisID);
		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		// A separate parser class handles the HTML-bearing reply, so swapping it for the plain
		// detail parser would change how the body is read.
		return new RspGetDisDetailWithHtmlEvent();
	}

}
