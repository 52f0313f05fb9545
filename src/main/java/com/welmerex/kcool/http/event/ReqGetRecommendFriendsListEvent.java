/*
 * Requests one page of recommended friends through getRecommendFriendsList. It sends the session,
 * the user and a string pageNum, like the my-friends request, and RspGetRecommendFriendsListEvent
 * reads the reply.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * 获取推荐好友列表
 */
public class ReqGetRecommendFriendsListEvent extends ReqKCoolEvent {
	private String mPageNum;

	public ReqGetRecommendFriendsListEvent(String pageNum) {
		super(ReqKCoolEvent.REQ_getRecommendFriendsList_EVENT);
		this.mPageNum = pageNum;
		methodName = "getRecommendFriendsList";
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		paramsMapContent.put("pageNum", mPageNum);
		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspGetRecommendFriendsListEvent();
	}
}
