/*
 * Requests the statistics of a work plan for one day, using the same project, copied plan and date
 * filters as the daily execution request. The reply is parsed by
 * RsqFindPmWorkPlanDayStatisticsList.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

//根据条件查询工作计划一天的统计情况
public class ReqFindPmWorkPlanDayStatisticsList extends ReqKCoolEvent{

	private String pmId;
	private String copyWpId;
	private String date;
	
	public ReqFindPmWorkPlanDayStatisticsList(String pmId_,String copyWpId_,String date_) {
		super(ReqKCoolEvent.REQ_findPmWorkPlanDayStatisticsList);
		pmId = pmId_;
		copyWpId = copyWpId_;
		date = date_;
		methodName = "findPmWorkPlanDayStatisticsList";
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RsqFindPmWorkPlanDayStatisticsList();
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		// Keys go in a fixed order: session, user, pmId, copyWpId, date. The LinkedHashMap keeps
		// that order when the parameters are read back.
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		paramsMapContent.put("pmId", pmId);
		paramsMapContent.put("copyWpId", copyWpId);
		paramsMapContent.put("date", date);
		return paramsMapContent;
	}
}
