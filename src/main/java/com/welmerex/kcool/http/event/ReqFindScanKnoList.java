/*
 * Requests one page of the scanned kno list, adding page number and page size to the session and
 * user ids. The reply is parsed by RspFindScanKnoList.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqFindScanKnoList extends ReqKCoolEvent {

	private String mPageSize;
	private String mPageNum;
	/**
	 * The arguments are pageNum first, then pageSize, even though mPageSize is declared and
	 * assigned first.
	 */
	public ReqFindScanKnoList(String pageNum,String pageSize) {
		super(ReqKCoolEvent.REQ_findScanKnoList);
		mPageSize=pageSize;
		mPageNum=pageNum;
		methodName="findScanKnoList";
	}
	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId",global.getSessionId());
		paramsMapContent.put("userId",global.getUserId());
		paramsMapContent.put("pageNum",mPageNum);
		paramsMapContent.put("pageSize",mPageSize);
		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspFindScanKnoList();
	}

}
