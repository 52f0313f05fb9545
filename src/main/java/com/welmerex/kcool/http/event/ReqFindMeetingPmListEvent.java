/*
 * Builds a paged request for the remote findIpadPmList method and reads its reply with
 * RspFindMeetingPmListEvent.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqFindMeetingPmListEvent extends ReqKCoolEvent{
	private String mPageNum;
	private String mPageSize;
	public ReqFindMeetingPmListEvent(String pageNum,String pageSize ) {
		super(ReqKCoolEvent.REQ_FindMeetingPmListEvent_EVENT);
		this.mPageNum = pageNum;
		this.mPageSize = pageSize;
		// The remote method name does not follow the class name, so look up this request by
		// findIpadPmList on the server side.
		methodName = "findIpadPmList";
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
		return new RspFindMeetingPmListEvent();
	}

}
