/*
 * Builds the findKnoByLibAndDimen request. It combines a keyword with zone and module ids, a knoId
 * and date that set where paging starts, a count and the isZDZone switch. getParamsMapContent
 * sends these after the session and user ids from the Global. RspFindKnoByLibAndDimenEvent reads
 * the result.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqFindKnoByLibAndDimenEvent extends ReqKCoolEvent{
	private String mKeyword = "";
	private String mZoneId = "";
	private String ModuleId="";
	private String mKnoId ="";
	private String mDate = "";
	private int mSize=10;
	/**
	 * Unlike the other fields it has no default, but the constructor assigns it every time, so
	 * only a null argument leaves it null.
	 */
	private String isZDZone;
	public ReqFindKnoByLibAndDimenEvent(String keyword, String zoneId, String moduleId,
			String knoId, String date, int size,String isZDZone) {
		super(ReqKCoolEvent.REQ_findKnoByLibAndDimen_EVENT);
		this.mKeyword = keyword;
		this.mZoneId = zoneId;
		this.ModuleId=moduleId;
		this.mKnoId = knoId;
		this.mDate = date;
		this.mSize = size;
		this.isZDZone=isZDZone;
		methodName = "findKnoByLibAndDimen";
	}
	
	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		paramsMapContent.put("keyword", mKeyword);
		paramsMapContent.put("zoneId", mZoneId);
		paramsMapContent.put("moduleId", ModuleId);
		paramsMapContent.put("knoId", mKnoId);
		paramsMapContent.put("date", mDate);
		paramsMapContent.put("size", mSize);
		// isZDZone is sent as the string it was given, and nothing here checks its value.
		paramsMapContent.put("isZDZone", isZDZone);
		return paramsMapContent;
	}
	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspFindKnoByLibAndDimenEvent();
	}
}
