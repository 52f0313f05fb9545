/*
 * Builds the getTaskGradeInfoList request for the grades given on a task's help requests, paged by
 * a string pageNum and pageSize. These values follow the session and user taken from Global, and
 * each one is put as given, null included.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * 
 * 获取任务的协助请求打分列表
 */
public class ReqGetTaskGradeInfoListEvent extends ReqKCoolEvent{
	
	private String taskId;
	private String pageNum;
	private String pageSize;
		
	public ReqGetTaskGradeInfoListEvent(String taskId,String pageNum,String pageSize) {
		super(ReqKCoolEvent.REQ_GETASKGRADEINFOLIST_EVENT);
		this.taskId = taskId;
		this.pageNum = pageNum;
		this.pageSize = pageSize;
		methodName = "getTaskGradeInfoList";
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		paramsMapContent.put("taskId", taskId);
		paramsMapContent.put("pageNum", pageNum);
		paramsMapContent.put("pageSize", pageSize);
		return paramsMapContent;
	}
	
	
}
