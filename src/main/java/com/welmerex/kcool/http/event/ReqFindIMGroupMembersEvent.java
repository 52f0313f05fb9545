/*
 * Builds the findIMGroupMembers request for one group id, sent under the key groupId with the
 * session and user from Global, and creates RspFindIMGroupMembersEvent to parse the reply.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqFindIMGroupMembersEvent extends ReqKCoolEvent {

	private String mGroupID;

	public ReqFindIMGroupMembersEvent(String groupID) {
		super(ReqKCoolEvent.REQ_findIMGroupMembers_EVENT);
		mGroupID = groupID;
		methodName = "findIMGroupMembers";
	}

	/**
	 * Each call puts three keys, and the group id is fixed at construction, so one object always
	 * asks about the same group.
	 */
	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		paramsMapContent.put("groupId", mGroupID);
		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspFindIMGroupMembersEvent();
	}

}
