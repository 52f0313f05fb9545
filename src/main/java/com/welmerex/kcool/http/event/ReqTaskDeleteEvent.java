/*
 * Builds the deleteTask request for one task id. The id given to the constructor is sent with the
 * session and user ids from Global, and the response object is created without request data.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqTaskDeleteEvent extends ReqKCoolEvent {
	private String mTaskId;

	public ReqTaskDeleteEvent(String taskId) {
		super(ReqKCoolEvent.REQ_TASKDELETE_EVENT);
		this.mTaskId = taskId;
		this.methodName = "deleteTask";
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global globalVar) {
		paramsMapContent.put("sessionId",
				globalVar.getSessionId());
		paramsMapContent.put("userId", globalVar.getUserId());
		paramsMapContent.put("taskId", mTaskId);
		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspTaskDeleteEvent();
	}

}
