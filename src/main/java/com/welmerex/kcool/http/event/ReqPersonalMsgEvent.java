/*
 * Paged request for the user's read or unread messages through getPersonalMsgList, keyed by a last
 * ID, a last time and a page size.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * 
 * ClassName: ReqPersonalMsgEvent<br>
 * Function: 我的消息请求便利类. <br>
 *
 */
public class ReqPersonalMsgEvent extends ReqKCoolEvent{
	private int mReadType;
	private String mLastId;
	private String mLastTime;
	private int mPageSize;
	
	public ReqPersonalMsgEvent(boolean isRead,String id,String time,int pageSize){
		super(ReqKCoolEvent.REQ_FINDUNREADMSG_EVENT);
		// Stored as 1 for read and 0 for unread, and sent as an Integer under readFlag.
		mReadType = isRead?1:0;
		mLastId = id;
		mLastTime = time;
		mPageSize = pageSize;
		methodName = "getPersonalMsgList";
	}
	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		paramsMapContent.put("readFlag", mReadType);
		paramsMapContent.put("lastId", mLastId);
		paramsMapContent.put("lastTime", mLastTime);
		paramsMapContent.put("pageSize", mPageSize);
		return paramsMapContent;
	}
	@Override
	public RspKCoolEvent getResponesEvent() {
		// Turns the stored 1 back into true for the response.
		return new RspPersonalMsgEvent(mReadType==1);
	}
	
	
}
