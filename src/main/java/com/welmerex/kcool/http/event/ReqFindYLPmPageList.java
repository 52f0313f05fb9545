/*
 * Requests one page of the YL project list by page number and page size. The reply is parsed by
 * RspFindNormalPmPageList, the class name used for the normal project page list.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqFindYLPmPageList extends ReqKCoolEvent {

	private String	mPageNum;
	private String	mPageSize;
	
	public ReqFindYLPmPageList(String pageNum,String pageSize) {
		super(ReqKCoolEvent.REQ_ReqFindYLPmPageList);
	
		mPageNum = pageNum;
		mPageSize = pageSize;
		
		methodName = "findYLPmPageList";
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
		// The parser is chosen here, so the YL list reply must have the format
		// RspFindNormalPmPageList reads.
		return new RspFindNormalPmPageList();
	}

}
