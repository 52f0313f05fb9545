/*
 * Builds the findProductPmDetail request for one pm id, which is sent with the session and user
 * ids from Global. The response returned by getResponesEvent is created without receiving the id.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqfindProductPmDetailEvent extends ReqKCoolEvent{

	
	private String pmId;
	public ReqfindProductPmDetailEvent(String pmId) {
		super(ReqKCoolEvent.REQ_FINDPRODUCTPMDETAIL_EVENT);
		this.pmId=pmId;
		methodName="findProductPmDetail";
		
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global globalVar) {
		paramsMapContent.put("sessionId",
				globalVar.getSessionId());
		paramsMapContent.put("userId",globalVar.getUserId());
		paramsMapContent.put("pmId", pmId);
	
		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RsqfindProductPmDetailEvent();
	}

}
