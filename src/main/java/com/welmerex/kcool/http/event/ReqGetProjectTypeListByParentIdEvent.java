/*
 * Requests the project types under one parent id through getProjectTypeListByParentId, sending the
 * session, the parent id and the user in that order. The reply goes to
 * RspGetProjectTypeListParentIdEvent.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * @Description 根据父ID获取项目类型列表
 */
public class ReqGetProjectTypeListByParentIdEvent extends ReqKCoolEvent {

	private String mParentId;

	public ReqGetProjectTypeListByParentIdEvent(String parentId) {
		super(ReqKCoolEvent.REQ_getProjectTypeListByParentId_EVENT);
		this.mParentId = parentId;
		methodName = "getProjectTypeListByParentId";
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		// The parent id is put as given, null included.
		paramsMapContent.put("parentId", mParentId);
		paramsMapContent.put("userId", global.getUserId());
		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspGetProjectTypeListParentIdEvent();
	}

}
