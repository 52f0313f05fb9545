/*
 * Requests the comments of one discussion, continuing from a comment id and date and limited by
 * size. The remote method returns them with HTML, and RspGetDisCommentEvent parses the result.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqGetDisCommentEvent extends ReqKCoolEvent {

	private String mDisID;
	private String mCommentID;
	private String mSize;
	private String mDate;

	/**
	 * The arguments come as disID, commentID, date, size, but size is assigned before date. That
	 * order does not change any value.
	 */
	public ReqGetDisCommentEvent(String disID, String commentID, String date,
			String size) {
		super(ReqKCoolEvent.REQ_GETDISCOMMENT_EVENT);
		mDisID = disID;
		mCommentID = commentID;
		mSize = size;
		mDate = date;
		methodName = "findCommentByDisIdWithHtml";
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		paramsMapContent.put("disId", mDisID);
		// The comment id and date together mark where the next batch starts. The remote method
		// name includes WithHtml, while this class name does not.
		paramsMapContent.put("commentId", mCommentID);
		paramsMapContent.put("date", mDate);
		paramsMapContent.put("size", mSize);
		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspGetDisCommentEvent();
	}

}
