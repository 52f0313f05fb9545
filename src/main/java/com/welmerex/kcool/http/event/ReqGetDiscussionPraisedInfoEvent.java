/*
 * Builds the findDiscussionPraisedList request that pages through the praises on one discussion,
 * with lastDate and praiseId as the cursor and pageSize as a string. Values go into the inherited
 * map after the session and user from Global, and RspGetDiscussionPraisedInfoEvent reads the
 * reply.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqGetDiscussionPraisedInfoEvent extends ReqKCoolEvent{
	private String discussionId;
	private String lastDate;
	private String praiseId;
	private String pageSize;

	public ReqGetDiscussionPraisedInfoEvent(String discussionId, String lastDate, String praiseId, String pageSize) {
		super(ReqKCoolEvent.REQ_findDiscussionPraisedList_EVENT);
		this.discussionId = discussionId;
		this.lastDate = lastDate;
		this.praiseId = praiseId;
		this.pageSize = pageSize;
		methodName = "findDiscussionPraisedList";
	}
	
	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		paramsMapContent.put("discussionId", discussionId);
		paramsMapContent.put("lastDate", lastDate);
		// A null praiseId is sent as an empty string.
		if (praiseId == null) {
			paramsMapContent.put("praiseId", "");
		} else {
			paramsMapContent.put("praiseId", praiseId);
		}
		// lastDate and pageSize have no such guard and are put as given, null included.
		paramsMapContent.put("pageSize", pageSize);
		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspGetDiscussionPraisedInfoEvent();
	}

}
