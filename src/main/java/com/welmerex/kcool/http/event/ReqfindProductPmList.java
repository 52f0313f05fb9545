/*
 * Builds the paged findProductPmList search request. A keyword, a page number and a page size, all
 * strings, are sent with the session and user ids from Global.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqfindProductPmList extends ReqKCoolEvent {

	private String keyWord;
	private String pageNum;
	private String pageSize;

	/**
	 * The paging values are passed through unchanged as strings, so the caller formats them.
	 * Nothing here checks that they are numeric or positive.
	 */
	public ReqfindProductPmList(String keyWord, String pageNum, String pageSize) {
		super(ReqKCoolEvent.REQ_FINDPRODUCTPMLIST_EVENT);
		this.keyWord = keyWord;
		this.pageNum = pageNum;
		this.pageSize = pageSize;
		methodName = "findProductPmList";
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global globalVar) {
		paramsMapContent.put("sessionId",
				globalVar.getSessionId());
		paramsMapContent.put("userId", globalVar.getUserId());
		paramsMapContent.put("keyWord", keyWord);
		paramsMapContent.put("pageNum", pageNum);
		paramsMapContent.put("pageSize", pageSize);
		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RsqfindProductPmList();
	}

}
