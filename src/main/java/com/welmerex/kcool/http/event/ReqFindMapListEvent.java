/*
 * Builds the paged findMapList request for the maps in one zoneId. RspFindMapListEvent reads the
 * reply.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqFindMapListEvent extends ReqKCoolEvent{
	private String zoneId;
	private String pageNum;
	private String pageSize; 
	
	
	public ReqFindMapListEvent(String zoneId,int pageNum,String pageSize) {
		super(ReqKCoolEvent.REQ_findMapList_EVENT);
		this.zoneId = zoneId;
		// The int page becomes a string, for example 1 becomes "1". pageSize is stored as given.
		this.pageNum = pageNum+"";
		this.pageSize = pageSize;
		methodName = "findMapList";
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspFindMapListEvent();
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		paramsMapContent.put("zoneId", zoneId);
		// The "this." prefix has no effect here, because no local variable shadows these fields.
		paramsMapContent.put("pageNum", this.pageNum);
		paramsMapContent.put("pageSize", this.pageSize);
		return paramsMapContent;
	}

}
