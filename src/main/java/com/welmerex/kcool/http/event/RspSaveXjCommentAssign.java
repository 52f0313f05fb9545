/*
 * Turns the reply to an XjCommentAssign save into a success flag; both parserResponse overloads do
 * the same work.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;
import com.welmerex.kcool.util.xml.XmlNode;

/**
 * 客管意见分派
 */
public class RspSaveXjCommentAssign extends RspKCoolEvent {

	/**
	 * Public, so callers may read it directly as well as through isSuccess.
	 */
	public boolean mISuccess;

	public RspSaveXjCommentAssign() {
		super(ReqKCoolEvent.REQ_saveXjCommentAssign);
	}

	@Override
	public boolean parserResponse(String xml) {
		XmlNode xmlnode = new XmlNode();
		isValid = xmlnode.loadXml(xml);
		if (isValid) {
			// Any letter case of "success" gives true; a null or other code gives false.
			mISuccess = "success".equalsIgnoreCase(xmlnode
					.selectSingleNodeText("RETURECODE"));
		}

		return isValid;
	}

	@Override
	public boolean parserResponse(String xml, Global global) {
		XmlNode xmlnode = new XmlNode();
		isValid = xmlnode.loadXml(xml);
		if (isValid) {
			mISuccess = "success".equalsIgnoreCase(xmlnode
					.selectSingleNodeText("RETURECODE"));
		}

		return isValid;
	}

	public boolean isSuccess() {
		return mISuccess;
	}
}
