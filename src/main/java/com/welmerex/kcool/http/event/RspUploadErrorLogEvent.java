/*
 * Parses the reply to uploading an error log and deletes the local log file once the server
 * reports success.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.xml.XmlNode;

import java.io.File;

public class RspUploadErrorLogEvent extends RspKCoolEvent {

	private File file;
	private boolean isSuccess;

	public RspUploadErrorLogEvent(File file) {
		super(ReqKCoolEvent.REQ_uploadErrorLog_EVENT);
		this.file = file;
	}

	@Override
	public boolean parserResponse(String xml) {
		XmlNode xmlNode = new XmlNode();
		isValid = xmlNode.loadXml(xml);
		if (isValid) {
			isSuccess = "success".equalsIgnoreCase(xmlNode
					.selectSingleNodeText("RETURECODE"));
			// On failure or a null file nothing is deleted, and the boolean result of delete is
			// not checked.
			if (isSuccess && file != null) {
				file.delete();
			}
		}
		return isValid;
	}
}
