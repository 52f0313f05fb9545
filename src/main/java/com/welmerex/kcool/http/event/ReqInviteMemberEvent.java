/*
 * Builds the "savePmMember" request that adds members to the zone identified by pmId. The member
 * ids arrive as one string and are sent as "memberIds" without splitting or checking, after the
 * session, zone and user ids. RspInviteMemberEvent handles the reply.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * 邀请成员
 * 
 * 
 */
public class ReqInviteMemberEvent extends ReqKCoolEvent {
	private String mPMID;
	private String mMemberIDs;

	public ReqInviteMemberEvent(String pmid, String memberIDs) {
		super(ReqKCoolEvent.REQ_INVITE_MEMBER_EVENT);
		mPMID = pmid;
		mMemberIDs = memberIDs;
		methodName = "savePmMember";
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {

		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("pmId", mPMID);
		paramsMapContent.put("userId", global.getUserId());
		paramsMapContent.put("memberIds", mMemberIDs);
		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspInviteMemberEvent();
	}

}
