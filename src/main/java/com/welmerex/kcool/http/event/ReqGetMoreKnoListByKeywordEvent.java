/*
 * Fetches more knowledge items that match a keyword within a module through
 * getMoreKnoListByKeyword, sending the module id, the keyword and an int page number after the
 * session and user. RspGetMoreKnoListEvent reads the reply.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

//更多百科(根据关键字获取百科)
public class ReqGetMoreKnoListByKeywordEvent extends ReqKCoolEvent {
	private String mKeyword;
	private String ModuleId;
	private int PageNo;

	public ReqGetMoreKnoListByKeywordEvent(String moduleId,String keyword, int pageno) {
		super(ReqKCoolEvent.REQ_getMoreKnoListByKeyword_EVENT);
		ModuleId = moduleId;
		mKeyword = keyword;
		PageNo = pageno;
		methodName = "getMoreKnoListByKeyword";
	}

	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		paramsMapContent.put("moduleId", ModuleId);
		paramsMapContent.put("keyword", mKeyword);
		// pageNo is boxed to Integer, and the keyword is sent as given, with no trimming or null
		// guard.
		paramsMapContent.put("pageNo", PageNo);
		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspGetMoreKnoListEvent();
	}
}
