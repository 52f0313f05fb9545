/*
 * Requests one discussion's detail by id through getDiscussionDetail, sending the session, the
 * user and the discussion id, and hands the reply to RspGetDiscussionDetailEvent.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqGetDiscussionDetailEvent extends ReqKCoolEvent {
	private String discussionId;
	
	public ReqGetDiscussionDetailEvent(String disID) {
		super(ReqKCoolEvent.REQ_getDiscussionDetail_EVENT);
		this.discussionId = disID;
		// Set after super, so a subclass constructor that runs later can overwrite it, as
		// ReqGetDynamicDetailWithHtmlEvent does.
		methodName = "getDiscussionDetail";
	}
	
	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspGetDiscussionDetailEvent();
	}
	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		paramsMapContent.put("discussionId", discussionId);
		return paramsMapContent;
	}
}
