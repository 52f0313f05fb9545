/*
 * Requests the child organisations of one organisation. It sends the session id, the org id and a
 * fixed Type value, and RspGetChildOrgListByOrgIdEvent parses the reply.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqGetChildOrgListByOrgIdEvent extends ReqKCoolEvent {

	private String mOrgID;
	private String mType;

	public ReqGetChildOrgListByOrgIdEvent(String orgid) {
		super(ReqKCoolEvent.REQ_getChildOrgListByOrgId_EVENT);
		mOrgID = orgid;
		// The type is fixed to this literal by the constructor and no setter exists, so every
		// instance sends the same Type.
		mType = "patorl";
		methodName = "getChildOrgListByOrgId";
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		
		// Unlike the other requests, this one sends no userId, and the type key is spelled with a
		// capital T.
		paramsMapContent.put("sessionId", global.getSessionId());
 		paramsMapContent.put("orgId", mOrgID);
 		paramsMapContent.put("Type", mType);
		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspGetChildOrgListByOrgIdEvent();
	}

}
