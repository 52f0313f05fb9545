/*
 * Builds the findMapCommentByDisId request for the comments under a disId, paged from a given
 * comment. It shares RspGetDisCommentEvent as its reply parser with
 * ReqFindMyPmTaskCommentListEvent.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqFindMapCommentByDisId extends ReqKCoolEvent{
	private String mDisID;
	private String mCommentID;
	private String mSize;
	private String mDate;
	/**
	 * The arguments come in as date and then size. The map sends the date under the key page.
	 */
	public ReqFindMapCommentByDisId(String disID,String commentID,String date,String size) {
		super(ReqKCoolEvent.REQ_findMapCommentByDisId);
		this.mDisID=disID;
		this.mCommentID=commentID;
		this.mSize=size;
		this.mDate=date;
		methodName = "findMapCommentByDisId";
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		paramsMapContent.put("disId", mDisID);
		paramsMapContent.put("commentId", mCommentID);
		paramsMapContent.put("page", mDate);
		paramsMapContent.put("size", mSize);
		// Always sends a Boolean false, not a string, so the request never asks for HTML.
		paramsMapContent.put("html", false);
		return paramsMapContent;
	}
	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspGetDisCommentEvent();
	}
}
