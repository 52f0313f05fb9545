/*
 * Builds the findPmWorkPlanByUserDayList request for one pmId and day, which also carries a
 * copyWpId. RspFindPmWorkPlanByUserDayList parses the reply.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqFindPmWorkPlanByUserDayList extends ReqKCoolEvent {
	private String pmId;
	private String copyWpId;
	private String date;
	
	public ReqFindPmWorkPlanByUserDayList(String pmId,String copyWpId,String date) {
		super(ReqKCoolEvent.REQ_ReqFindPmWorkPlanByUserDayList);
		this.pmId = pmId;
		this.copyWpId = copyWpId;
		this.date = date;
		methodName = "findPmWorkPlanByUserDayList";
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		paramsMapContent.put("pmId", pmId);
		paramsMapContent.put("copyWpId", copyWpId);
		// The date is passed through as a string. Its format is whatever the caller supplies,
		// since nothing here parses or checks it.
		paramsMapContent.put("date", date);
		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspFindPmWorkPlanByUserDayList();
	}

}
