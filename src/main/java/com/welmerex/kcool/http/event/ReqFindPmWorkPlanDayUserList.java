/*
 * Requests the per-person execution of a work plan on one day. It adds a zName filter to the
 * project, copied plan and date, and its reply goes to the same parser the daily execution request
 * uses.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

//根据条件查询工作计划一天的人员执行情况
public class ReqFindPmWorkPlanDayUserList extends ReqKCoolEvent{

	private String pmId;
	private String copyWpId;
	private String date;
	private String zName;
	public ReqFindPmWorkPlanDayUserList(String pmId_,String copyWpId_,String date_,String zName_) {
		// The parent receives a numeric literal rather than a named ReqKCoolEvent constant.
		super(1190);
		pmId = pmId_;
		copyWpId = copyWpId_;
		date = date_;
		zName = zName_;
		methodName = "findPmWorkPlanDayUserList";
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspFindPmWorkPlanDayList();
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		paramsMapContent.put("pmId", pmId);
		paramsMapContent.put("copyWpId", copyWpId);
		paramsMapContent.put("date", date);
		// zName is always put, even when null or empty, because nothing checks it the way the
		// keyword check in the inspection task list request does.
		paramsMapContent.put("zName", zName);
		return paramsMapContent;
	}
}
