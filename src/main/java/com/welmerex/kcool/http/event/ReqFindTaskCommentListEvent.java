/*
 * Requests a batch of comments on a task. It continues from a last comment id and date and caps
 * the batch by size, and RspFindTaskCommentListEvent parses the result.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqFindTaskCommentListEvent extends ReqKCoolEvent {

	private String mTaskID;
	private String mLastID;
	private String mLastDate;
	private String mSize;

	/**
	 * The four arguments are stored in order: task id, last id, last date and batch size.
	 */
	public ReqFindTaskCommentListEvent(String taskid, String latstid,
			String lastdate, String size) {
		super(ReqKCoolEvent.REQ_findTaskCommentList_EVENT);

		mTaskID = taskid;
		mLastID = latstid;
		mLastDate = lastdate;
		mSize = size;

		methodName = "findTaskCommentList";
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		paramsMapContent.put("taskId", mTaskID);
		paramsMapContent.put("lastId", mLastID);
		// The last-date value is sent under the key "date", not "lastDate", and the task id under
		// "taskId". The server reads these key names.
		paramsMapContent.put("date", mLastDate);
		paramsMapContent.put("size", mSize);

		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {

		return new RspFindTaskCommentListEvent();
	}

}
