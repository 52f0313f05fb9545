/*
 * Builds the paged findKmPmWorkPlanListMore request for one pmid and pwid, and pairs it with
 * RspFindKmPmWorkPlanListMore to read the reply. Page number and size stay strings and are sent
 * exactly as given.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqFindKmPmWorkPlanListMore extends ReqKCoolEvent {
	private String pmid;
	private String pwid;
	private String pageNumber;
	private String pageSize;
	
	/**
	 * The constructor takes pmid before pwid, but the map lists pwid first. When changing call
	 * sites, match arguments by name, not by the order they are sent in.
	 */
	public ReqFindKmPmWorkPlanListMore(String pmid,String pwid,String pageNumber,String pageSize) {
		super(ReqKCoolEvent.REQ_findKmPmWorkPlanListMore);
		this.pwid = pwid;
		this.pmid = pmid;
		this.pageNumber = pageNumber;
		this.pageSize = pageSize;
		methodName = "findKmPmWorkPlanListMore";
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		paramsMapContent.put("pwid", pwid);
		paramsMapContent.put("pmid", pmid);
		paramsMapContent.put("pageNumber", pageNumber);
		paramsMapContent.put("pageSize", pageSize);
		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspFindKmPmWorkPlanListMore();
	}
}
