/*
 * Requests one page of the user's friends through getMyFriendsList. The page number is kept and
 * sent as a string next to the session and user, and RspGetMyFriendsListEvent reads the reply.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * 获取我的好友列表
 */
public class ReqGetMyFriendsListEvent extends ReqKCoolEvent{
	private String mPageNum;
	
	public ReqGetMyFriendsListEvent(String pageNum) {
		super(ReqKCoolEvent.REQ_getMyFriendsList_EVENT);
		this.mPageNum = pageNum;
		methodName = "getMyFriendsList";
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
		return new RspGetMyFriendsListEvent();
	}
}
