/*
 * Builds a paged findFriendShareDiscussionListWithHtml request from a lastDate, a discussion id
 * and a page size, sent with the session and user from Global. A new
 * RspFindFriendShareDiscussionListEvent reads the reply.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqFindFriendShareDiscussionListEvent extends ReqKCoolEvent {

	private String lastDate;
	private String discussionId;
	private String pageSize;

	/**
	 * The argument order lastDate, discussionId, pageSize matches the order the keys go into the
	 * map after sessionId and userId.
	 */
	public ReqFindFriendShareDiscussionListEvent(String lastDate,
			String discussionId, String pageSize) {

		super(ReqKCoolEvent.REQ_findFriendShareDiscussionList_EVENT);

		this.lastDate = lastDate;
		this.discussionId = discussionId;
		this.pageSize = pageSize;
		methodName = "findFriendShareDiscussionListWithHtml";
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspFindFriendShareDiscussionListEvent();
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		paramsMapContent.put("lastDate", lastDate);
		paramsMapContent.put("discussionId", discussionId);
		paramsMapContent.put("pageSize", pageSize);
		return paramsMapContent;
	}

}
