/*
 * Builds the findPatorlPmList request, which pages through results filtered by org id, pm id, a
 * search word and xjlx. It reads them with RspFindPatorlPmListEvent.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqFindPatorlPmListEvent extends ReqKCoolEvent{
	private String mPageNum;
	private String mPageSize;
	private String mOrgID;
	private String mPMID;
	private String mWord;
	private String mXjlx;
	/**
	 * The arguments come as pmID and then orgID, but the map sends orgId first.
	 */
	public ReqFindPatorlPmListEvent(String pageNum,String pmID,String orgID,String word,String xjlx ) {	
		super(ReqKCoolEvent.REQ_FindPatorlPmList_EVENT);
		this.mPageNum = pageNum;
		// The page size is fixed at "20" and callers cannot set it. Changing the page size means
		// changing this line.
		this.mPageSize = "20";
		this.mOrgID=orgID;
		this.mPMID=pmID;
		this.mWord=word;
		this.mXjlx = xjlx;
		methodName = "findPatorlPmList";
	}


	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		paramsMapContent.put("orgId", mOrgID);
		paramsMapContent.put("pmId", mPMID);
		paramsMapContent.put("word", mWord);
		paramsMapContent.put("pageNum", mPageNum);
		paramsMapContent.put("pageSize", mPageSize);
		// xjlx is sent last, as the caller's string.
		paramsMapContent.put("xjlx", mXjlx);
		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspFindPatorlPmListEvent();
	}

}
