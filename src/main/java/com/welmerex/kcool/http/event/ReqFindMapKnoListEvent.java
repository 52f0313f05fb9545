/*
 * Builds the paged findMapKnoList request for the items on one map, narrowed by hotDotId, and
 * pairs it with RspFindMapKnoListEvent.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqFindMapKnoListEvent extends ReqKCoolEvent{
	private String mapId;
	private String pageNum;
	private String pageSize;
	private String hotDotId;
	
	/**
	 * The arguments come in as hotDotId and then pageNum, and pageNum is an int. Both are stored
	 * as strings.
	 */
	public ReqFindMapKnoListEvent(String mapId,String hotDotId,int pageNum,String pageSize) {
		super(ReqKCoolEvent.REQ_findMapKnoList_EVENT);
		this.mapId = mapId;
		// Concatenating with "" turns page 2 into "2", so every paging value sent is a string.
		this.pageNum = pageNum+"";
		this.hotDotId = hotDotId;
		this.pageSize = pageSize;
		methodName = "findMapKnoList";
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		paramsMapContent.put("mapId", mapId);
		paramsMapContent.put("hotDotId", hotDotId);
		paramsMapContent.put("pageNum", pageNum);
		paramsMapContent.put("pageSize", pageSize);
		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspFindMapKnoListEvent();
	}

}
