/*
 * New task request for the remote method addPmTask: the constructor stores the task fields, and
 * getParamsMapContent sends them with the session and user IDs from global.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * 
 * ClassName: ReqPostTaskEvent<br>
 * Function: 新建任务请求实体类. <br>
 *
 */
public class ReqPostTaskEvent extends ReqKCoolEvent{

	private String mPmID;
	private String mParentID;
	private String mTaskID;
	private String mTaskName;
	private String mTaskPerson;
	private String mStartDate;
	private String mEndDate;
	private String mSendMail;
	private String mRemark;
	
	public ReqPostTaskEvent(String PMID,String parentID,String taskID,String taskName,String taskPerson,String startDate,String endDate,String sendMail,String remark){
		super(ReqKCoolEvent.REQ_POSTTASK_EVENT);
		mPmID = PMID;
		mParentID = parentID;
		mTaskID = taskID;
		mTaskName = taskName;
		mTaskPerson = taskPerson;
		mStartDate = startDate;
		mEndDate = endDate;
		mSendMail = sendMail;
		mRemark = remark;
		methodName = "addPmTask";
	}
	
	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		paramsMapContent.put("pmId", mPmID);
		// Constructor names differ from the keys: parentID goes out as parTaskId, and taskPerson
		// goes out as taskManagerId.
		paramsMapContent.put("parTaskId", mParentID);
		paramsMapContent.put("taskId", mTaskID);
		paramsMapContent.put("taskName", mTaskName);
		paramsMapContent.put("taskManagerId", mTaskPerson);
		paramsMapContent.put("startDate", mStartDate);
		paramsMapContent.put("endDate", mEndDate);
		paramsMapContent.put("remark", mRemark);
		// Sent after remark even though the constructor takes sendMail first; the map keeps this
		// put order.
		paramsMapContent.put("sendEmail", mSendMail);
		return paramsMapContent;
	}
	
	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspPostTaskEvent();
	}
}
