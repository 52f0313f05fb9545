/*
 * Requests the work plans of one project, identified by pmId, together with the session and user
 * ids. RspFindWorkPlanListEvent parses the reply.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

//根据条件查询工作计划列表
public class ReqFindWorkPlanListEvent extends ReqKCoolEvent{

	private String pmId;
	
	public ReqFindWorkPlanListEvent(String pmId_) {
		super(ReqKCoolEvent.REQ_findWorkPlanList);
		pmId = pmId_;
		methodName = "findWorkPlanList";
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspFindWorkPlanListEvent();
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		// pmId is the only filter; it is put as stored, even when null.
		paramsMapContent.put("pmId", pmId);
		return paramsMapContent;
	}
}
