/*
 * Builds the "getUserListByOrgIdAndKeyword" request that searches the users of an organisation by
 * keyword, page by page. The organisation, keyword and page are fixed at construction.
 * getParamsMapContent sends them after the session id, and getResponesEvent returns the matching
 * response event.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * 获取全部组织机构下面用户列表数据
 * 
 */
public class ReqGetUserListByOrgIdAndKeywordEvent extends ReqKCoolEvent {

	private String mOrgId;
	private String mKeyword;
	private String mPageNum;

	public ReqGetUserListByOrgIdAndKeywordEvent(String orgId, String
			keyword, String pageNum) {
		super(ReqKCoolEvent.REQ_getUserListByOrgIdAndKeyword_EVENT);
		mOrgId = orgId;
		mKeyword = keyword;
		mPageNum = pageNum;
		methodName = "getUserListByOrgIdAndKeyword";
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {

		// Unlike most requests here, no userId is sent, and the keyword goes under the capitalised
		// key "Keyword".
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("orgId", mOrgId);
		paramsMapContent.put("Keyword", mKeyword);
		paramsMapContent.put("pageNum", mPageNum);
		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspGetUserListByOrgIdAndKeywordEvent();
	}

}
