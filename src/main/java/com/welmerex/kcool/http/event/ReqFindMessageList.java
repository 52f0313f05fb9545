/*
 * Builds the paged findMessageList request and pairs it with RspFindMessageList.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqFindMessageList extends ReqKCoolEvent {
	private String mPageSize;
	private String mPageNum;
	
	/**
	 * The size comes first and the number second, the reverse of the other paged requests here.
	 * Callers that swap them send a wrong page without any error.
	 */
	public ReqFindMessageList(String pSize, String pNum) {
		super(ReqKCoolEvent.REQ_findMessageList);
		this.mPageSize = pSize;
		this.mPageNum = pNum;
		methodName = "findMessageList";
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
		return new RspFindMessageList();
	}

}
