/*
 * Builds the findMapDetail request for a single mapId and hands the reply to
 * RspFindMapDetailEvent. The session and user ids are read from the Global when the map is built.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqFindMapDetailEvent extends ReqKCoolEvent{
	private String mapId;
	
	public ReqFindMapDetailEvent(String mapId) {
		super(ReqKCoolEvent.REQ_findMapDetail_EVENT);
		this.mapId = mapId;
		methodName ="findMapDetail";
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		paramsMapContent.put("mapId", mapId);
		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspFindMapDetailEvent();
	}

}
