/*
 * Builds the findKnoByKnoSearch request from a search value plus a knoId and date that set where
 * the result list starts, with a result count. RspFindKnoByKnoSearchEvent parses the reply.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqFindKnoByKnoSearchEvent extends ReqKCoolEvent{
	private String mSearchValue="";
	private String mKnoId="";
	private String mDate="";
	/**
	 * The constructor always replaces these field defaults, so a null argument is sent as null,
	 * not as "" or 10.
	 */
	private int mSize=10;
	public ReqFindKnoByKnoSearchEvent(String SEARCHVALUE,String KNOID,String DATE,int SIZE) {
		super(ReqKCoolEvent.REQ_FINDKNOBYKNOSEARCH_EVENT);
		this.mSearchValue=SEARCHVALUE;
		this.mKnoId=KNOID;
		this.mDate=DATE;
		this.mSize=SIZE;
		methodName = "findKnoByKnoSearch";
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		paramsMapContent.put("searchValue", mSearchValue);
		paramsMapContent.put("knoId", mKnoId);
		paramsMapContent.put("date", mDate);
		// Size goes in as a boxed Integer, while the other values are strings.
		paramsMapContent.put("size", mSize);
		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspFindKnoByKnoSearchEvent();
	}

}
