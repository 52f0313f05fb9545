/*
 * Builds a paged request under the method name findImHistoryPmList from page number and size
 * strings plus the session and user from Global. The page number is also passed to the
 * RspFindHsMeetingPmListEvent created for the reply.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * 查询登陆人会议列表
 */
public class ReqFindHsMeetingPmListEvent extends ReqKCoolEvent {
	private String mPageNum;
	private String mPageSize;

	public ReqFindHsMeetingPmListEvent(String pageNum, String pageSize) {
		super(ReqKCoolEvent.REQ_findImHistoryPmList);

		mPageNum = pageNum;
		mPageSize = pageSize;
		methodName = "findImHistoryPmList";
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		paramsMapContent.put("pageNum", mPageNum);
		paramsMapContent.put("pageSize", mPageSize);
		return paramsMapContent;
	}

	/**
	 * Each call makes a new response object and gives it the page number this request sent.
	 */
	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspFindHsMeetingPmListEvent(mPageNum);
	}
}
