/*
 * Builds the paged findMapInfoList request. Its reply is parsed by RspFindMapListEvent, the same
 * parser ReqFindMapListEvent uses.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqFindMapInfoListEvent extends ReqKCoolEvent{
	private String pageNum;
	private String pageSize; 
	
	
	public ReqFindMapInfoListEvent(int pageNum,String pageSize) {
		// The base constructor gets the literal code 70, not a named ReqKCoolEvent constant as
		// most requests here use.
		super(70);
		// The int page number becomes a string by concatenation, so 3 is stored as "3". pageSize
		// arrives as a string already.
		this.pageNum = pageNum+"";
		this.pageSize = pageSize;
		methodName ="findMapInfoList";
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspFindMapListEvent();
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		paramsMapContent.put("pageNum", this.pageNum);
		paramsMapContent.put("pageSize", this.pageSize);
		return paramsMapContent;
	}

}
