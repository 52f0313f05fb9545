/*
 * Base class for response events. It holds the event type code, a validity flag, optional raw
 * return data and an Android Handler. Subclasses override one of the two parserResponse overloads
 * to fill their own fields and set isValid. Callers then read isValidResult and the subclass
 * getters.
 */
package com.welmerex.kcool.http.event;

import android.os.Handler;

import com.welmerex.kcool.util.Global;

public class RspKCoolEvent{
	
	/**
	 * 同步数据Code
	 */
	public static final int RSP_SYNC_CODE = 123456;
	/** 后台拉推送通知模式 - 取得所以推送列表 */
	public static final int RSP_GETPUSHLIST_EVENT = 229;
	/** 后台拉推送通知模式 - 通知推送列表取得结果 */
	public static final int RSP_NOTOFYPUSHSTATUS_EVENT = 230;

	/** 注册直接推送权限 */
	public static final int RSP_REGPUSHSERVER_EVENT = 231;
	/** 直接接收推送消息 注册状态通知 */
	public static final int RSP_REGISTDIRECTPUSH_EVENT= 232;
	/**
	 * Starts true, so an event that is never parsed reports a valid result.
	 */
	protected boolean isValid = true;
	/**
	 * Nothing in this class assigns it after initialisation, so isRstCode returns true unless a
	 * subclass changes it.
	 */
	protected boolean rstCode = true;
	private int type;
	private String returnData;
	protected Handler mHandler;
	/**
	 * Subclasses pass either a ReqKCoolEvent request code or one of the RSP_ constants above;
	 * getType returns it unchanged.
	 */
	public RspKCoolEvent(int type) {
		this.type = type;
	}

	public String getReturnData() {
		return returnData;
	}

	public void setReturnData(String returnData) {
		this.returnData = returnData;
	}

	/**
	 * 解析XML数据
	 */
	public boolean parserResponse(String jsonStr) {
		// The default leaves isValid untouched and reports failure; only overriding subclasses
		// actually parse.
		return false;
	}
	/**
	 * 解析XML数据
	 */
	public boolean parserResponse(String xml, Global global) {
		// Same default as the single-argument overload; only subclasses that need Global override
		// this one.
		return false;
	}

	public boolean isValidResult() {
		return isValid;
	}

	public void setisValid(boolean isValid_) {
		isValid = isValid_;
	}

	public int getType() {
		return type;
	}

	public boolean isRstCode() {
		return rstCode;
	}
	
	public void setHandler(Handler mHandler){
		this.mHandler = mHandler;
	}
}
