/*
 * Requests one page of recommended kno entries. It sends the page number and page size as strings
 * exactly as the caller gives them, and RspFindRecommendKnoList parses the reply.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqFindRecommendKnoList extends ReqKCoolEvent {
	
	private String mPageSize;
	private String mPageNum;
	
	/**
	 * The arguments come in the order pageNum then pageSize, the reverse of the field
	 * declarations, so callers must keep that order or the two values swap.
	 */
	public ReqFindRecommendKnoList(String pageNum,String pageSize) {
		super(ReqKCoolEvent.REQ_findRecommendKnoList);
		mPageSize=pageSize;
		mPageNum=pageNum;
		methodName="findRecommendKnoList";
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
		return new RspFindRecommendKnoList();
	}

}
