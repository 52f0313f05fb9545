/*
 * Parses the response to creating a file: the success code and the FILEID assigned to the file.
 * The file name and local path come from the constructors, not from the XML, and travel with the
 * event.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.xml.XmlNode;

public class RspNewFileEvent extends RspKCoolEvent {

	public String mFileName;
	public String mLocalFilePath;
	public boolean mIsSuccess;
	public String mFileID;

	/**
	 * mFileName and mLocalFilePath are set only here and in the two-argument constructor;
	 * parserResponse leaves them unchanged.
	 */
	public RspNewFileEvent(String fileName) {
		super(ReqKCoolEvent.REQ_NEW_FILE_EVENT);
		mFileName = fileName;
	}

	public RspNewFileEvent(String fileName, String filePath) {
		super(ReqKCoolEvent.REQ_NEW_FILE_EVENT);
		mFileName = fileName;
		mLocalFilePath = filePath;
	}

	@Override
	public boolean parserResponse(String xml) {
		XmlNode xmlnode = new XmlNode();
		isValid = xmlnode.loadXml(xml);
		if (isValid) {
			// A missing RETURECODE gives false; the match ignores case.
			mIsSuccess = "success".equalsIgnoreCase(xmlnode.selectSingleNodeText("RETURECODE"));
			mFileID = xmlnode.selectSingleNodeText("FILEID");
		}
		return isValid;
	}
}
