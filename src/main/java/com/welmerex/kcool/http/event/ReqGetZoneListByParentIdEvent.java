/*
 * Builds the "getZoneListByParentId" request for the entries under a parent organisation id. Only
 * the session, user and parent ids are sent. The sub-zone flag is never sent to the server;
 * getResponesEvent copies it, with the parent id, into the response event.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * 通过父组织机构ID获取数据内容
 * 
 */
public class ReqGetZoneListByParentIdEvent extends ReqKCoolEvent {

	private String mParentId;
	/**
	 * Stays false unless setSUBZONE is called before getResponesEvent.
	 */
	private boolean isSUBZONE;

	public ReqGetZoneListByParentIdEvent(String parentId) {
		super(ReqKCoolEvent.REQ_getZoneListByParentId_EVENT);
		mParentId = parentId;
		methodName = "getZoneListByParentId";
		// Clears the inherited isAddQuqe flag for this request.
		isAddQuqe=false;
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		paramsMapContent.put("parentId", mParentId);
		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		RspGetZoneListByParentIdEvent rsp = new RspGetZoneListByParentIdEvent();
		rsp.setParentId(mParentId);
		rsp.setReqSUBZONE(isSUBZONE);
		return rsp;
	}

	public boolean isSUBZONE() {
		return isSUBZONE;
	}

	public void setSUBZONE(boolean isSUBZONE) {
		this.isSUBZONE = isSUBZONE;
	}
}
