/*
 * Requests one page of pending friend requests, sending only the page number with the session and
 * user ids. RspGetAddFriendsApplyListEvent parses the reply.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqGetAddFriendsApplyListEvent extends ReqKCoolEvent {

	private String mPageNum;

	public ReqGetAddFriendsApplyListEvent(String pageNum) {
		super(ReqKCoolEvent.REQ_getAddFriendsApplyList_EVENT);

		mPageNum = pageNum;

		methodName = "getAddFriendsApplyList";
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		// No page size is sent, so the server decides how many requests go on a page.
		paramsMapContent.put("pageNum", mPageNum);
		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspGetAddFriendsApplyListEvent();
	}

}
