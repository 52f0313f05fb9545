/*
 * Builds a paged findHyDisList request for one pmId, sent with the page number and size from
 * construction and the session and user from Global. RspFindHyDisList reads the reply.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * 查询会议下的讨论列表
 */
public class ReqFindHyDisList extends ReqKCoolEvent {
	private String mPmID;
	private String pageNum;
	private String pageSize;

	/**
	 * The upper-case PMID argument is stored in mPmID and sent under the key pmId.
	 */
	public ReqFindHyDisList(String PMID, String pageNum, String pageSize) {
		super(ReqKCoolEvent.REQ_findHyDisList_EVENT);

		mPmID = PMID;
		this.pageNum = pageNum;
		this.pageSize = pageSize;
		methodName = "findHyDisList";
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());

		paramsMapContent.put("pmId", mPmID);
		paramsMapContent.put("pageNum", pageNum);
		paramsMapContent.put("pageSize", pageSize);
		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspFindHyDisList();
	}

}
