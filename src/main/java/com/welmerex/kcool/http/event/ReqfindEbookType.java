/*
 * Builds the findEbookType request, which sends only the session id from Global, with no user id
 * or filter, and pairs it with an RspfindEbookType response.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqfindEbookType extends ReqKCoolEvent {
	public ReqfindEbookType() {
		super(ReqKCoolEvent.REQ_findEbookType);
		methodName = "findEbookType";
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global globalVar) {
		paramsMapContent.put("sessionId",
				globalVar.getSessionId());
		
		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspfindEbookType();
	}

}
