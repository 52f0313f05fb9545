/*
 * Parses the reply to saving a work plan item's content, keeping a success flag and the RETUREDESC
 * tip text.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Logger;
import com.welmerex.kcool.util.xml.XmlNode;

public class RspSaveWorkPlanItemContent extends RspKCoolEvent {
	public boolean mIsSuccess;
	private String tips;

	public RspSaveWorkPlanItemContent() {
		super(ReqKCoolEvent.REQ_saveWorkPlanItemContent);
	}

	@Override
	public boolean parserResponse(String xml) {
		XmlNode root = new XmlNode();
		isValid = root.loadXml(xml);
		if (isValid) {
			// 保存成功返回 success
			mIsSuccess = "success".equalsIgnoreCase(root
					.selectSingleNodeText("RETURECODE"));
			// tips is read even on success, so it holds whatever description the server sends.
			tips = root
					.selectSingleNodeText("RETUREDESC");
		} else {
			// On a load failure the raw XML is logged at debug level and false is returned;
			// mIsSuccess and tips keep their earlier values.
			isValid = false;
			Logger.debugMessage("RspGetDisCommentEvent.parserResponse(): load XML error == "
					+ xml);
		}
		return isValid;
	}
}
