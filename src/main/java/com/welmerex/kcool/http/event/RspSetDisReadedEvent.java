/*
 * Parses the reply to marking discussion items read for the pmID given to the constructor.
 * parserResponse sets the success flag, copies the raw RETURECODE text and checks whether
 * UNREADCOUNT is exactly "1"; getPmID just echoes the constructor argument.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.xml.XmlNode;

/**
 * 向服务器报告阅读到了客管意见的第几条，好让服务器设置起他的状态为已读
 */
public class RspSetDisReadedEvent extends RspKCoolEvent {

	private boolean mIsSetOK;
	private String mPmID;
	private String ispubUpdate;
	private boolean hasNewMsg=false;

	public boolean isHasNewMsg() {
		return hasNewMsg;
	}

	public RspSetDisReadedEvent(String pmID) {
		super(ReqKCoolEvent.REQ_SET_DISCUSSION_READED_EVENT);
		mIsSetOK = false;
		hasNewMsg = false;
		mPmID = pmID;
	}

	@Override
	public boolean parserResponse(String xml) {
		XmlNode xmlnode = new XmlNode();
		isValid = xmlnode.loadXml(xml);
		if (isValid) {
			mIsSetOK = "success".equalsIgnoreCase(xmlnode
					.selectSingleNodeText("RETURECODE"));
			// Same node as the success check, kept as raw text.
			ispubUpdate = xmlnode.selectSingleNodeText("RETURECODE");
			// Only the text "1" sets hasNewMsg; "0", "2" or a null count all leave it false.
			hasNewMsg = "1".equalsIgnoreCase(xmlnode.selectSingleNodeText("UNREADCOUNT"));
		}
		return isValid;
	}

	public boolean isSetReadedOK() {
		return mIsSetOK;
	}

	public String getPmID() {
		return mPmID;
	}
	
	public String getIsPubUpdate(){
		return ispubUpdate;
	}

}
