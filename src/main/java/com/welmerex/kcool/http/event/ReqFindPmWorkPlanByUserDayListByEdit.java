/*
 * Builds the server request that lists one user's interactive work plan entries for a single day,
 * filtered by project, copied plan and date. getParamsMapContent supplies the call parameters, and
 * getResponesEvent supplies the object that parses the reply.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

//根据条件查询用户一天的互动工作计划详情列表
public class ReqFindPmWorkPlanByUserDayListByEdit extends ReqKCoolEvent{

	private String pmId;
	private String copyWpId;
	private String date;
	
	/**
	 * The remote method name is set to the variant without the ByEdit suffix, so this request and
	 * the event code given to the parent reach that server method.
	 */
	public ReqFindPmWorkPlanByUserDayListByEdit(String pmId_,String copyWpId_,String date_) {
		super(ReqKCoolEvent.EQ_findPmWorkPlanByUserDayListByEdit);
		pmId = pmId_;
		copyWpId = copyWpId_;
		date = date_;
		methodName = "findPmWorkPlanByUserDayList";
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspFindPmWorkPlanByUserDayListByEdit();
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		// Session and user ids are read from Global when the map is built, not when the event is
		// created. The three filters are put as stored, null included.
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		paramsMapContent.put("pmId", pmId);
		paramsMapContent.put("copyWpId", copyWpId);
		paramsMapContent.put("date", date);
		return paramsMapContent;
	}
}
