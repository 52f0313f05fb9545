/*
 * Response for the user-update request; parsing only checks that the reply loads as XML, and keeps
 * that result in isValid.
 */
package com.welmerex.ebookdrift.event;

import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspKCoolEvent;
import com.welmerex.kcool.util.xml.XmlNode;

/**
 * 用户信息修改-响应事件
 */
public class RspUpdateUserCommand extends RspKCoolEvent {

	public RspUpdateUserCommand() {
		super(ReqKCoolEvent.REQ_UPDATEUSERCOMMAND);
	}

	@Override
	public boolean parserResponse(String data) {
		XmlNode xmlnode = new XmlNode();
		isValid = xmlnode.loadXml(data);
		return isValid;
	}

}
