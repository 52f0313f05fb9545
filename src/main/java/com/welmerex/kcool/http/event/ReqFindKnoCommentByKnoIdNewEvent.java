/*
 * Builds the findKnoCommentByKnoIdNew request for one page of comments on a knoId, and pairs it
 * with RspFindKnoCommentByKnoIdNewEvent to parse the reply.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqFindKnoCommentByKnoIdNewEvent extends ReqKCoolEvent{
	private String mKnoId;
	/**
	 * The "1" default is always replaced in the constructor, so a null pageno is sent as null.
	 */
	private String mPageNo="1";
	public ReqFindKnoCommentByKnoIdNewEvent(String knoId, String pageno)	{
		super(ReqKCoolEvent.REQ_findKnoCommentByKnoIdNew_EVENT);
		this.mKnoId=knoId;
		this.mPageNo=pageno;
		methodName = "findKnoCommentByKnoIdNew";
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		paramsMapContent.put("knoId", mKnoId);
		paramsMapContent.put("pageNo", mPageNo);
		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspFindKnoCommentByKnoIdNewEvent();
	}
}
