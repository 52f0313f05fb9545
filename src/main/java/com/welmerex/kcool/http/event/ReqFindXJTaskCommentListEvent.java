/*
 * Requests the project manager's instant inspection tasks and their comments. It filters by
 * project, task ids, zgFlag and the ids in xjRyIds, and pages by last id, date and size. Every
 * filter is always sent, whatever its value.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

//获取项目经理即时巡检任务及评论信息列表
public class ReqFindXJTaskCommentListEvent extends ReqKCoolEvent{

	private String pmId;
	private String taskIds;
	private String zgFlag;
	private String lastId;
	private String date;
	private String size;
	private String xjRyIds;
	
	/**
	 * The seven arguments map one to one onto the fields in declaration order, so a call that
	 * swaps two string arguments compiles but sends the wrong values.
	 */
	public ReqFindXJTaskCommentListEvent(String pmId_,String taskIds_,String zgFlag_,String lastId_,String date_,String size_,String xjRyIds_) {
		super(ReqKCoolEvent.REQ_findXJTaskCommentList_EVENT);
		pmId = pmId_;
		taskIds = taskIds_;
		zgFlag = zgFlag_;
		lastId = lastId_;
		date = date_;
		size = size_;
		xjRyIds = xjRyIds_;
		methodName = "findXJTaskCommentList";
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspFindXJTaskCommentListEvent();
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		// Keys are put in a fixed order after the session and user ids. None is skipped when null,
		// so the server always sees all nine keys.
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		paramsMapContent.put("pmId", pmId);
		paramsMapContent.put("taskIds", taskIds);
		paramsMapContent.put("zgFlag", zgFlag);
		paramsMapContent.put("lastId", lastId);
		paramsMapContent.put("date", date);
		paramsMapContent.put("size", size);
		paramsMapContent.put("xjRyIds", xjRyIds);
		return paramsMapContent;
	}
}
