/*
 * Builds the "findImPmList" request for a page of zones. The page number and page size are given
 * as strings and sent unchanged after the session and user ids, and RspGetZoneListEvent handles
 * the reply.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * 取空间列表
 *
 */
public class ReqGetZoneListEvent extends ReqKCoolEvent {

	private String mPageNum;
	private String mPageSize;


	public ReqGetZoneListEvent(String pageNum,String pageSize) {
		super(ReqKCoolEvent.REQ_GETZONELIST_EVENT);
		this.mPageNum = pageNum;
		this.mPageSize = pageSize;
		methodName = "findImPmList";
	}


	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {

		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		paramsMapContent.put("pageNum", mPageNum);
		paramsMapContent.put("pageSize", mPageSize);

		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspGetZoneListEvent();
	}

}
