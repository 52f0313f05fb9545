/*
 * Builds the "findCommentByTaskIdWithHtml" request for the replies on a task's comment, narrowed
 * by a date and a size given as strings. The rate-check flag is sent as text, and
 * RspGetDisCommentEvent handles the reply.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * 获取动态明细回复列表
 * 
 */
public class ReqGetTaskReplyEvent extends ReqKCoolEvent {
	private String mCommentID;
	private String mDate;
	private String mTaskId;
	private String mSize;
	private boolean hasRateCheck;

	public ReqGetTaskReplyEvent(String taskID, String commentID, String date,
			String size,boolean hasRateCheck) {
		// Uses the literal code 1 for the base event.
		super(1);
		this.mCommentID = commentID;
		this.mDate = date;
		this.mTaskId = taskID;
		this.mSize = size;
		this.hasRateCheck=hasRateCheck;
		methodName = "findCommentByTaskIdWithHtml";
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspGetDisCommentEvent();
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {

		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		paramsMapContent.put("taskId", mTaskId);
		paramsMapContent.put("commentId", mCommentID);
		paramsMapContent.put("date", mDate);
		paramsMapContent.put("size", mSize);
		// true is sent as "Y" and false as "N", so the key is always present in the map.
		if(hasRateCheck){
			paramsMapContent.put("hasRateCheck","Y");
		}else{
			paramsMapContent.put("hasRateCheck","N");
		}
		return paramsMapContent;
	}

}
