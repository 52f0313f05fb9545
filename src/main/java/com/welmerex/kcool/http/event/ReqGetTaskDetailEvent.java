/*
 * Requests a task's detail by task id and pmId through findTaskById. A FriendMsgInfo given to
 * setInfo is never sent to the server. It is attached to the RspGetTaskDetailEvent built in
 * getResponesEvent, so setInfo must come before that call.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.FriendMsgInfo;
import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * @Description 获取任务详情
 */
public class ReqGetTaskDetailEvent extends ReqKCoolEvent {
	
	private String mPmID;
	private String mTaskID;
	private FriendMsgInfo info;
	
	public ReqGetTaskDetailEvent(String pmID,String taskID) {
		super(ReqKCoolEvent.REQ_GET_TASKDETIAL_EVENT);
		this.mPmID = pmID;
		this.mTaskID = taskID;
		methodName = "findTaskById";
	}
	
	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("taskId", mTaskID);
		paramsMapContent.put("pmId", mPmID);
		paramsMapContent.put("userId", global.getUserId());
		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		RspGetTaskDetailEvent taskDetailEvent= new RspGetTaskDetailEvent();
		// Without a set info, the response keeps whatever FriendMsgInfo it starts with.
		if (info!=null) {
			taskDetailEvent.setFriendMsgInfo(info);
		}
		return taskDetailEvent;
	}
	public void setInfo(FriendMsgInfo info) {
		this.info = info;
	}

}
