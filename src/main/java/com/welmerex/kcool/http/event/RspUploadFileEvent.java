/*
 * Parses the reply to uploading a file into a success flag, the server's FILEID and the PATH text,
 * with the local path from the constructor kept alongside for the caller.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.xml.XmlNode;

/** 上传租户文件
 */

public class RspUploadFileEvent extends RspKCoolEvent {

	public RspUploadFileEvent() {
		super(ReqKCoolEvent.REQ_UPLOADATTACHMENT_EVENT);
	}

	/**
	 * The no-argument constructor leaves mLocalFilePath null.
	 */
	public RspUploadFileEvent(String filepath) {
		super(ReqKCoolEvent.REQ_UPLOADATTACHMENT_EVENT);
		mLocalFilePath = filepath;
	}

	public boolean mIsSuccess;
	public String mFileID;
	private String path;
	public String mLocalFilePath; // 本地路径
		

	@Override
	public boolean parserResponse(String xml) {
		XmlNode xmlnode = new XmlNode();
		isValid = xmlnode.loadXml(xml);
		if (isValid) {
			mIsSuccess = "success".equalsIgnoreCase(xmlnode.selectSingleNodeText("RETURECODE"));
			// FILEID and PATH are read even when the code is not success.
			mFileID = xmlnode.selectSingleNodeText("FILEID");
			path = xmlnode.selectSingleNodeText("PATH");//图片压缩后的上传路径
		}
		return isValid;
	}

	public String getPath() {
		return path;
	}
}
