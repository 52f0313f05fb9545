/*
 * Builds the paged findMobileDownloadLogList request and pairs it with
 * RspFindMobileDownloadLogListEvent.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqFindMobileDownloadLogListEvent extends ReqKCoolEvent {
	private String pageNum;
	private String pageSize;
	
	public ReqFindMobileDownloadLogListEvent(int pageNum,String pageSize) {
		super(ReqKCoolEvent.REQ_findMobileDownloadLogList_EVENT);
		// The page number arrives as an int and is stored as text, so 5 becomes "5". The size is
		// kept as the caller's string.
		this.pageNum = pageNum+"";
		this.pageSize = pageSize;
		methodName = "findMobileDownloadLogList";
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		paramsMapContent.put("pageNum", this.pageNum);
		paramsMapContent.put("pageSize", this.pageSize);
		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspFindMobileDownloadLogListEvent();
	}
}
