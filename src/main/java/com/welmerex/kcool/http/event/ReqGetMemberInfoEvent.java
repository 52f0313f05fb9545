/*
 * Requests the members of one pmId through findPmMemberInfoByPmId. The isMeeting flag is never
 * sent to the server and only goes to RspGetMemberInfoEvent. setMeeting must therefore be called
 * before getResponesEvent for the flag to take effect.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqGetMemberInfoEvent extends ReqKCoolEvent {

	private String mPMID;
	private boolean isMeeting = false;

	public ReqGetMemberInfoEvent(String pmid) {
		super(ReqKCoolEvent.REQ_GET_MEMBERINFO_EVENT);
		this.mPMID = pmid;
		methodName = "findPmMemberInfoByPmId";
	}

	public void setMeeting(boolean isMeeting) {
		this.isMeeting = isMeeting;
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("pmId", mPMID);
		paramsMapContent.put("userId", global.getUserId());
		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspGetMemberInfoEvent(isMeeting);
	}
}
