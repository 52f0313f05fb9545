/*
 * Requests one page of the recommendation list, sending the session, user, page number and page
 * size, and hands the reply to RspFindRecommendList.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqFindRecommendList extends ReqKCoolEvent {

	private String pageNum;
	private String pageSize;

	public ReqFindRecommendList(String pageNum, String pageSize) {
		super(ReqKCoolEvent.REQ_findRecommendList);
		this.pageNum = pageNum;
		this.pageSize = pageSize;
		methodName = "findRecommendList";
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {

		// Paging values go out as the strings given, with no range or format check. For example,
		// "1" and "20" are sent unchanged.
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		paramsMapContent.put("pageNum", pageNum);
		paramsMapContent.put("pageSize", pageSize);

		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {

		return new RspFindRecommendList();
	}

}
