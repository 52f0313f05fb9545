/*
 * Requests the project manager's instant inspection task list, with an optional keyword. Before
 * getResponesEvent is called, callers can set a flag and a Handler. The response object copies
 * both when it is created, so they only take effect if set first.
 */
package com.welmerex.kcool.http.event;

import android.os.Handler;
import android.text.TextUtils;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

//获取项目经理即时巡检任务列表
public class ReqFindXjTaskListEvent extends ReqKCoolEvent {

	/**
	 * Stays false unless setLoadSavePmUserLeaveTime is called. Its value is copied into the
	 * response object when the response is created.
	 */
	private boolean isLoadSavePmUserLeaveTime = false;
	private String mPmID;
	private String keyWord;
	/**
	 * Stays null unless setHandler is called, and the response receives whatever value is held at
	 * that moment.
	 */
	private Handler mHandler;

	/**
	 * The argument is named type but is stored as the project id and sent as pmId. No keyword is
	 * set, so none is sent.
	 */
	public ReqFindXjTaskListEvent(String type) {
		super(ReqKCoolEvent.REQ_FINDXJTASkLIST_EVENT);
		mPmID = type;
		
		methodName = "findXjTaskList";
	}
	
	public ReqFindXjTaskListEvent(String type, String keyWord) {
		super(ReqKCoolEvent.REQ_FINDXJTASkLIST_EVENT);
		mPmID = type;
		this.keyWord = keyWord;
		
		methodName = "findXjTaskList";
	}

	@Override
	public RspKCoolEvent getResponesEvent() {
		// A new response is created on each call and gets the current flag and handler. Changing
		// them afterwards does not reach a response already created.
		RsqFindXjTaskListEvent rsqFindXjTaskListEvent = new RsqFindXjTaskListEvent();
		rsqFindXjTaskListEvent.setLoadSavePmUserLeaveTime(isLoadSavePmUserLeaveTime);
		rsqFindXjTaskListEvent.setHandler(mHandler);
		
		return rsqFindXjTaskListEvent;
	}

	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("sessionId", global.getSessionId());
		paramsMapContent.put("userId", global.getUserId());
		paramsMapContent.put("pmId", mPmID);
		// 关键字仅在非空时提交
		if (!TextUtils.isEmpty(keyWord)) {
			paramsMapContent.put("keyWord", keyWord);
		}
		
		return paramsMapContent;
	}

	public boolean isLoadSavePmUserLeaveTime() {
		return isLoadSavePmUserLeaveTime;
	}

	public void setLoadSavePmUserLeaveTime(boolean isLoadSavePmUserLeaveTime) {
		this.isLoadSavePmUserLeaveTime = isLoadSavePmUserLeaveTime;
	}

	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}

}
