/*
 * Reply to a push-status notification. Parsing only checks that the body loads as XML and records
 * that in isValid, leaving resultcode and msg empty.
 */
package com.welmerex.kcool.push;

import com.welmerex.kcool.http.event.RspKCoolEvent;
import com.welmerex.kcool.util.xml.XmlNode;

public class RspNotifyPushStatusEvt extends RspKCoolEvent {

	public String resultcode = "";
	public String msg = "";

	public RspNotifyPushStatusEvt() {
		super(RSP_NOTOFYPUSHSTATUS_EVENT);
	}

	@Override
	public boolean parserResponse(String responseBody) {
		XmlNode xmlnode = new XmlNode();
		isValid = xmlnode.loadXml(responseBody);
		return isValid;

	}
}
