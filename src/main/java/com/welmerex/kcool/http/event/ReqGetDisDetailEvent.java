/*
 * Fetches the details of one discussion by its id through findDiscussionById, with the session and
 * user ids added, and RspGetDisDetailEvent parses the reply.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqGetDisDetailEvent extends ReqKCoolEvent {

	private String mDisID;

	public ReqGetDisDetailEvent(String disId) {
		super(ReqKCoolEvent.REQ_GETDISDETAIL_EVENT);

		mDisID = disId;

		methodName = "findDiscussionById";
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		// The discussion id is the only request-specific parameter and is sent as given.
		paramsMapContent.put("disId", mDisID);
		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspGetDisDetailEvent();
	}

}
