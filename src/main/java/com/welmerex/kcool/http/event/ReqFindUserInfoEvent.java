/*
 * Requests the profile of another user, named by friendId. The current session and user ids are
 * added, and RspFindUserInfoEvent parses the reply.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqFindUserInfoEvent extends ReqKCoolEvent {

	private String mFriendId;

	public ReqFindUserInfoEvent(String friendId) {
		super(ReqKCoolEvent.REQ_findUserInfo_EVENT);
		mFriendId = friendId;
		methodName = "findUserInfo";
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {

		// friendId is sent next to the caller's own userId, so the server gets both the asking
		// user and the user being asked about.
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		paramsMapContent.put("friendId", mFriendId);

		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspFindUserInfoEvent();
	}

}
