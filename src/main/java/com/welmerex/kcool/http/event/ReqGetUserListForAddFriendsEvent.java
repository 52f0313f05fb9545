/*
 * Builds the "getUserListForAddFriends" request that lists users who can be added as friends,
 * filtered by keyword and organisation and paged. The constructor stores the three filters, and
 * getParamsMapContent sends them after the session and user ids from Global.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * 获取用户列表事件，用来增加好友
 *
 */
public class ReqGetUserListForAddFriendsEvent extends ReqKCoolEvent {

	private String mKeyword;
	private String mOrgId;
	private String mPageNum;

	public ReqGetUserListForAddFriendsEvent(String keyword, String orgId,
			String pageNum) {
		super(ReqKCoolEvent.REQ_getUserListForAddFriends_EVENT);
		mKeyword = keyword;
		mOrgId = orgId;
		mPageNum = pageNum;
		methodName = "getUserListForAddFriends";
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		// The server key is the capitalised "Keyword".
		paramsMapContent.put("Keyword", mKeyword);// 关键字
		paramsMapContent.put("orgId", mOrgId);
		paramsMapContent.put("pageNum", mPageNum);// 页号
		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspGetUserListForAddFriendsEvent();
	}
}
