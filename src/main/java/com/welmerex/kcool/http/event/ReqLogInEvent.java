/*
 * Login request: the constructor keeps the user code and password and selects the remote method
 * loginNew, and getParamsMapContent adds them with the push ID and device IMEI read from global.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * 
 * ClassName: ReqLogInEvent<br>
 * Function: 登录请求便利类. <br>
 *
 */
public class ReqLogInEvent extends ReqKCoolEvent{
	private String mUserName;
	private String mPassWord;
	public ReqLogInEvent(String username,String password){
		super(ReqKCoolEvent.REQ_LOGIN_EVENT);
		mUserName = username;
		mPassWord = password;
		methodName = "loginNew";
		
	}
	
	@Override
	public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
		paramsMapContent.put("userCode", mUserName);
		paramsMapContent.put("password", mPassWord);
		// Fixed OS type value sent with every login.
		paramsMapContent.put("osType", "0");
		paramsMapContent.put("regsitionId" , global.getmPushID());
		paramsMapContent.put("imei" , global.getImei_());//设备号
		return paramsMapContent;
	}
	@Override
	public RspKCoolEvent getResponesEvent() {
		return new RspLogInEvent();
	}
	

}
