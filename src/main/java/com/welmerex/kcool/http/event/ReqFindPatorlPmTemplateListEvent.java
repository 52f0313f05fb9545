/*
 * Builds the findPatorlPmTemplateList request. It sends one org id with the session and user ids,
 * and RspFindPatorlPmTemplateListEvent parses the reply.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqFindPatorlPmTemplateListEvent extends ReqKCoolEvent{
	private String mOrgID;
	public ReqFindPatorlPmTemplateListEvent(String orgID ) {
		super(ReqKCoolEvent.REQ_findPatorlPmTemplateList_EVENT);
		this.mOrgID=orgID;
		methodName = "findPatorlPmTemplateList";
	}


	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		paramsMapContent.put("orgId", mOrgID);
		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspFindPatorlPmTemplateListEvent();
	}

}
