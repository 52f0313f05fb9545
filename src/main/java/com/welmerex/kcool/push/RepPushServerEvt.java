/*
 * Base for push-server requests: it adds a mobile number and a target address, both empty by
 * default, to the event type.
 */
package com.welmerex.kcool.push;

import com.welmerex.kcool.http.event.ReqKCoolEvent;

public class RepPushServerEvt extends ReqKCoolEvent{
	
	/**
	 * 移动号码
	 */
	public String msisdn = "";
	
	public String addressUrl = "";
	
	public RepPushServerEvt(int eventType) {
		super(eventType);
	}
}
