/*
 * Builds the paged findNormalPmPageList request and pairs it with RspFindNormalPmPageList. The
 * page number and size are strings, stored and sent as given.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqFindNormalPmPageList extends ReqKCoolEvent {
	private String mPageNum;
	private String mPageSize;
	
	public ReqFindNormalPmPageList(String pageNum,String pageSize) {
		super(ReqKCoolEvent.REQ_findNormalPmPageList);
		mPageNum = pageNum;
		mPageSize = pageSize;
		methodName = "findNormalPmPageList";
	}

	/**
	 * Session and user ids come from the Global at call time, so a request built earlier still
	 * sends the current session.
	 */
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
		return new RspFindNormalPmPageList();
	}

}
