/*
 * Holds the reply to sending a friend request and keeps RETURECODE and RETUREDESC as raw text for
 * the caller.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.xml.XmlNode;

/**
 * 发送添加好友请求后返回的xml格式 <MSG> <RETURECODE>SUCCESS</RETURECODE>
 * 
 * </MSG>
 * 
 * */
public class RspSendAddFriendApplyEvent extends RspKCoolEvent {
	private String returnCode;
	private String returnDesc;

	public RspSendAddFriendApplyEvent() {
		super(ReqKCoolEvent.REQ_sendAddFriendApply_EVENT);
	}

	@Override
	public boolean parserResponse(String xml) {

		XmlNode xmlNode = new XmlNode();
		isValid = xmlNode.loadXml(xml);
		// Neither value is judged here; the sample above shows SUCCESS in upper case, so a
		// case-sensitive check against "success" would not match it.
		if (isValid) {
			returnCode = xmlNode.selectSingleNodeText("RETURECODE");
			returnDesc = xmlNode.selectSingleNodeText("RETUREDESC");
		}
		return isValid;
	}

	public String getReturnCode() {
		return returnCode;
	}

	public String getReturnDesc() {
		return returnDesc;
	}
}
