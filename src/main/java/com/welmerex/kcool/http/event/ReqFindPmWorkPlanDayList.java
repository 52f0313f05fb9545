/*
 * Requests how a work plan was carried out on one day, filtered by project, copied plan and date.
 * getParamsMapContent adds the session and user from Global to these filters, and
 * RspFindPmWorkPlanDayList parses the reply.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

//根据条件查询工作计划一天的执行情况
public class ReqFindPmWorkPlanDayList extends ReqKCoolEvent{

	private String pmId;
	private String copyWpId;
	private String date;
	
	public ReqFindPmWorkPlanDayList(String pmId_,String copyWpId_,String date_) {
		super(ReqKCoolEvent.REQ_findPmWorkPlanDayList);
		pmId = pmId_;
		copyWpId = copyWpId_;
		date = date_;
		methodName = "findPmWorkPlanDayList";
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspFindPmWorkPlanDayList();
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		// Each call writes the same five keys into the inherited map, so a repeated call replaces
		// the values and keeps the key order of the first insertion.
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		paramsMapContent.put("pmId", pmId);
		paramsMapContent.put("copyWpId", copyWpId);
		paramsMapContent.put("date", date);
		return paramsMapContent;
	}
}
