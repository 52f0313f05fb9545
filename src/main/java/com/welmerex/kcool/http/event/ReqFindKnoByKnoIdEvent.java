/*
 * Builds the request for the remote getMoreKnoList method, which asks for one page of items in a
 * zoon. Its reply is read by RspGetMoreKnoListEvent.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqFindKnoByKnoIdEvent extends ReqKCoolEvent{
	private String mZoonId="";
	private int PageNo;
	public ReqFindKnoByKnoIdEvent(String zoonid,int pageno,int pageside)
	{
		super(ReqKCoolEvent.REQ_FINDKNOBYKNOId_EVENT);
		mZoonId=zoonid;
		PageNo=pageno;
		methodName = "getMoreKnoList";
	}
	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());		
		// The stored zoon id is sent under the key moduleId.
		paramsMapContent.put("moduleId", mZoonId);
		// PageNo is an int, so the map holds a boxed Integer here, not a string as in the other
		// paged requests in this package.
		paramsMapContent.put("pageNo", PageNo);
		return paramsMapContent;
	}
	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspGetMoreKnoListEvent();
	}
}
