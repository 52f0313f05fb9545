/*
 * Builds the completeTasks request for one task id. The constructor stores the id,
 * getParamsMapContent sends it with the session and user ids read from Global, and the response is
 * created without request data.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

//完成待办任务
public class ReqTaskCompleteEvent extends ReqKCoolEvent{
	private String mTaskId;
	public ReqTaskCompleteEvent(String taskId) {
		super(ReqKCoolEvent.REQ_TASKCOMPLETE_EVENT);
		this.mTaskId=taskId;
		this.methodName="completeTasks";
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global globalVar) {
		paramsMapContent.put("sessionId",
				globalVar.getSessionId());
		paramsMapContent.put("userId",globalVar.getUserId());
		paramsMapContent.put("taskId", mTaskId);
		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspTaskCompleteEvent();
	}

}
