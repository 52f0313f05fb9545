/*
 * Handles a login response in two ways. The one-argument overload only checks that the XML loads.
 * The Global overload also reads the success code, session id, user id, push type, name, face and
 * two permission flags, and writes them all into the supplied Global.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.util.xml.XmlNode;

public class RspLogInEvent extends RspKCoolEvent {

	private boolean mISuccess;

	public RspLogInEvent() {
		super(ReqKCoolEvent.REQ_LOGIN_EVENT);
	}

	@Override
	public boolean parserResponse(String xml) {
		XmlNode xmlnode = new XmlNode();
		isValid = xmlnode.loadXml(xml);
		return isValid;
	}

	@Override
	public boolean parserResponse(String xml, Global global) {
		XmlNode xmlnode = new XmlNode();
		isValid = xmlnode.loadXml(xml);
		if (isValid) {
			// Case-insensitive match on RETURECODE; a missing code gives false.
			mISuccess = "success".equalsIgnoreCase(xmlnode.selectSingleNodeText("RETURECODE"));
			global.setSessionId(xmlnode.selectSingleNodeText("SESSIONID"));
			/** 取得用户的id */
			String userIds = global.getSavedLoginUserIds();
			String userid = xmlnode.selectSingleNodeText("RETUREUSERID");
			String pushType = xmlnode.selectSingleNodeText("PUSHTYPE");
			/** 是否支持查看下级成员汇报 */
			String xjmem = xmlnode.selectSingleNodeText("XJMEM");
			/** 是否支持查看他人组织应用和动态 */
			String othorg = xmlnode.selectSingleNodeText("OTHORG");
			// Appends the user id to the comma-separated saved list only if the list is non-empty
			// and does not already contain it, e.g. "5,7" with id "9" becomes "5,7,9". Because
			// contains matches substrings, id "12" is not appended to "112". An empty or null list
			// becomes just the id.
			if (userIds != null && !userIds.equals("") && !userIds.contains(userid)) {
				userIds = userIds + "," + userid;
			} else if (userIds == null || userIds.equals("")) {
				userIds = userid;
			}
			// 设置权限
			if ("1".equals(xjmem)) {
				global.setXJMEM(true);
			} else {
				global.setXJMEM(false);
			}
			// When OTHORG is not "1", XJMEM is forced off too, so XJMEM ends up true only when
			// both flags are "1".
			if ("1".equals(othorg)) {
				global.setOTHORG(true);
			} else {
				global.setOTHORG(false);
				global.setXJMEM(false);
			}

			global.setSavedLoginUserIds(userIds);
			global.setUserId(userid);
			global.setUserPushType(pushType);
			global.setUserName(xmlnode.selectSingleNodeText("RETUREUSERNAME"));
			global.setUserFace(xmlnode.selectSingleNodeText("USERFACE"));
		}
		return isValid;
	}

	public boolean isSuccess() {
		return mISuccess;
	}

}
