/*
 * Parses the response to posting a task into a success flag and the returned TASKID, once the XML
 * loads.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.xml.XmlNode;

public class RspPostTaskEvent extends RspKCoolEvent {

	private boolean mIsSuccess;
	private String mTaskID;

	public String getmTaskID() {
		return mTaskID;
	}

	public RspPostTaskEvent() {
		super(ReqKCoolEvent.REQ_POSTTASK_EVENT);
	}

	@Override
	public boolean parserResponse(String xml) {
		XmlNode xmlnode = new XmlNode();
		isValid = xmlnode.loadXml(xml);
		if (isValid) {
			// The match ignores case, and a missing RETURECODE counts as not successful.
			mIsSuccess = "success".equalsIgnoreCase(xmlnode.selectSingleNodeText("RETURECODE"));
			mTaskID = xmlnode.selectSingleNodeText("TASKID");
		}
		return isValid;
	}

	public boolean isSuccess() {
		return mIsSuccess;
	}

}
