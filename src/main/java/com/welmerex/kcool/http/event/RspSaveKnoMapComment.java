/*
 * Parses the reply to saving a comment. Only RETURECODE is read, and isSuccess reports whether it
 * matched "success", ignoring case.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.xml.XmlNode;

/**
 * 功能描述：保存评论的返回
 */
public class RspSaveKnoMapComment extends RspKCoolEvent {
	private boolean mISuccess;

	public RspSaveKnoMapComment() {
		super(5);
	}

	@Override
	public boolean parserResponse(String xml) {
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
