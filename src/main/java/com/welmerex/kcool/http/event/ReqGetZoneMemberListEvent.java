/*
 * Builds the "findPmMembers" request for the members of one zone identified by pmId. The session
 * id, pmId and user id are sent in that order, and RspGetZoneMemberListEvent handles the reply.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * 取空间成员
 *
 */
public class ReqGetZoneMemberListEvent extends ReqKCoolEvent {

	private String mPmID;

	public ReqGetZoneMemberListEvent(String PMID) {
		super(ReqKCoolEvent.REQ_GETZONEMEMBERLIST_EVENT);
		this.mPmID = PMID;
		methodName = "findPmMembers";
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {

		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("pmId", mPmID);
		paramsMapContent.put("userId", global.getUserId());
		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspGetZoneMemberListEvent();
	}

}
