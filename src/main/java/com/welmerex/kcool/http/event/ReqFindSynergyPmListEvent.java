/*
 * Requests one page of the project manager list for the overview. Unlike the other paged requests,
 * it passes the requested page number on to the response object it creates.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

//总览：获取项目经理列表
public class ReqFindSynergyPmListEvent extends ReqKCoolEvent {

	private String mPageNum;
	private String mPageSize;

	public ReqFindSynergyPmListEvent(String pageNum, String pageSize) {
		super(ReqKCoolEvent.REQ_FindSynergyPmList_EVENT);

		mPageNum = pageNum;
		mPageSize = pageSize;

		methodName = "findSynergyPmList";
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		paramsMapContent.put("pageNum", mPageNum);
		paramsMapContent.put("pageSize", mPageSize);

		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {

		// The response is built with the same page string that was sent, so the parser knows which
		// page it received, for example "1" for the first page.
		return new RspFindSynergyPmListEvent(mPageNum);
	}

}
