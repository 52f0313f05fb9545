/*
 * Builds the findKmPmWorkPlanList request, which asks for the work plans of one pmid filtered by
 * completeType, and pairs it with RspFindKmPmWorkPlanList to parse the reply.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqFindKmPmWorkPlanList extends ReqKCoolEvent {
	private String completeType;
	private String pmid;

	public ReqFindKmPmWorkPlanList(String completeType,String pmid) {
		super(ReqKCoolEvent.REQ_findKmPmWorkPlanList);
		this.completeType = completeType;
		this.pmid = pmid;
		methodName = "findKmPmWorkPlanList";
	}

	/**
	 * The map is a LinkedHashMap, so keys keep this order. Calling again overwrites the same four
	 * keys with the current session values instead of adding new ones.
	 */
	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		paramsMapContent.put("completeType", completeType);
		paramsMapContent.put("pmid", pmid);
		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspFindKmPmWorkPlanList();
	}

}
