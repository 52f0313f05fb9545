/*
 * Builds a paged findFriKnoList request with the page number and size strings from construction
 * and the session and user from Global; RspFindFriKnoList parses the reply.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * 查询知识圈信息
 */

public class ReqFindFriKnoList extends ReqKCoolEvent {

	private String mPageSize;
	private String mPageNum;

	/**
	 * Takes pageNum first and pageSize second; both are strings, so swapped arguments compile and
	 * send the values under the wrong keys.
	 */
	public ReqFindFriKnoList(String pageNum, String pageSize) {
		super(ReqKCoolEvent.REQ_findFriKnoList);
		mPageSize = pageSize;
		mPageNum = pageNum;
		methodName = "findFriKnoList";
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
		return new RspFindFriKnoList();
	}

}
