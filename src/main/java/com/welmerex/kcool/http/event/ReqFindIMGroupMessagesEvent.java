/*
 * Builds the request that pages through a chat group's messages for the remote findIMGroupMessages
 * method, using lastMsgId and lastDate as the point to page from. The constructor stores the
 * query. getParamsMapContent later adds the session and user ids, read from the Global when it is
 * called. The same flag is passed to the response event, so the reply is read knowing whether
 * newer or older messages were asked for.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqFindIMGroupMessagesEvent extends ReqKCoolEvent{

	/**
	 * 加载最新的消息
	 ***/
	public static final String FLAG_NEW_MSG="N";
	/**
	 * 加载历史消息
	 ***/
	public static final String FLAG_HISTORY_MSG="O";
	private String groupId;
	private String lastMsgId;
	private String lastDate;
	/**
	 * Meant to hold FLAG_NEW_MSG or FLAG_HISTORY_MSG, but nothing here checks it, so any string is
	 * sent and passed on unchanged.
	 */
	private String flag;
	private String pageSize;
	public ReqFindIMGroupMessagesEvent(String groupId,String lastMsgId,String lastDate,String flag,String pageSize) {
		super(ReqKCoolEvent.REQ_findIMGroupMessages_EVENT);
		this.groupId=groupId;
		this.lastMsgId=lastMsgId;
		this.lastDate=lastDate;
		this.flag=flag;
		this.pageSize=pageSize;
		methodName="findIMGroupMessages";
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		paramsMapContent.put("groupId", groupId);
		paramsMapContent.put("lastMsgId", lastMsgId);
		paramsMapContent.put("lastDate", lastDate);
		paramsMapContent.put("flag", flag);
		paramsMapContent.put("pageSize", pageSize);
		return paramsMapContent;
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspFindIMGroupMessagesEvent(flag);
	}
}
