/*
 * Builds the findMyPmTaskCommentList request for the comments on one pmId, paged from a last
 * comment id and date. It reuses RspGetDisCommentEvent to read the reply.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqFindMyPmTaskCommentListEvent extends ReqKCoolEvent{
	private String mPMID;
	private String mType;
	private String mLastID;
	private String mLastDate;
	private String mSize;
	public ReqFindMyPmTaskCommentListEvent(String pmid, String type, 
			String lastid, String date,String size) {
		// The base constructor gets the literal code 1, not a named constant.
		super(1);
		this.mPMID=pmid;
		this.mType=type;
		this.mLastID=lastid;
		this.mLastDate=date;
		this.mSize=size;
		methodName = "findMyPmTaskCommentList";
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspGetDisCommentEvent();
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		paramsMapContent.put("pmId", mPMID);
		// The type argument is sent under the key replyed, and the last id under lastCommentId.
		paramsMapContent.put("replyed", mType);
		paramsMapContent.put("lastCommentId", mLastID);
		// The date and size are sent as the strings given, with nothing checked here.
		paramsMapContent.put("date", mLastDate);
		paramsMapContent.put("size", mSize);
		return paramsMapContent;
	}

}
