/*
 * Requests the project manager's comments on work plans. It continues from a last id and date and
 * is limited by size. Its reply goes to RspFindXJTaskCommentListEvent, the same parser the
 * inspection task comment request uses.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

//获取项目经理评论工作计划信息列表
public class ReqFindXJAssignCommentList extends ReqKCoolEvent{

	private String pmId;
	private String lastId;
	private String date;
	private String size;
	
	/**
	 * Arguments are stored in the order they are sent: pmId, lastId, date, size.
	 */
	public ReqFindXJAssignCommentList(String pmId_,String lastId_,String date_,String size_) {
		super(ReqKCoolEvent.REQ_findXJAssignCommentList);
		pmId = pmId_;
		lastId = lastId_;
		date = date_;
		size = size_;
		methodName = "findXJAssignCommentList";
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		// The reply format must match what RspFindXJTaskCommentListEvent expects, because that
		// parser is shared with the inspection task comment request.
		return new RspFindXJTaskCommentListEvent();
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		paramsMapContent.put("pmId", pmId);
		paramsMapContent.put("lastId", lastId);
		paramsMapContent.put("date", date);
		paramsMapContent.put("size", size);
		return paramsMapContent;
	}
}
