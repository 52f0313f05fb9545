/*
 * Builds a paged request under the method name findCommentListByDiscussionId, using the discussion
 * id, lastDate and page size from construction and the session and user from Global. The reply is
 * read by a new RspFindFriendShareDiscussionListEvent.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqFindDiscussionPraisedListEvent extends ReqKCoolEvent{

	private String discussionId;
	private String praiseId;
	private String lastDate;
	private String pageSize;
	
	public ReqFindDiscussionPraisedListEvent(String discussionId, String lastDate, String pageSize) {

		super(ReqKCoolEvent.REQ_findDiscussionPraisedList_EVENT);

		this.discussionId = discussionId;
		// praiseId has no constructor argument and is always set to the empty string, so every
		// request sends the key with an empty value.
		this.praiseId = "";
		this.lastDate = lastDate;
		this.pageSize = pageSize;
		methodName = "findCommentListByDiscussionId";
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspFindFriendShareDiscussionListEvent();
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId",
				global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		paramsMapContent.put("discussionId", discussionId);
		paramsMapContent.put("praiseId", praiseId);
		paramsMapContent.put("lastDate", lastDate);
		paramsMapContent.put("pageSize", pageSize);
		return paramsMapContent;
	}
	
}
