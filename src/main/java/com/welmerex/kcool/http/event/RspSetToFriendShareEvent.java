/*
 * Parses the reply to sharing with a friend into a success flag plus the DISID node text that
 * getDisId returns.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.xml.XmlNode;

/**
 * 将文件或拍摄信息分享给好友
 * */
public class RspSetToFriendShareEvent extends RspKCoolEvent {

	private boolean mIsSuccess ;	 //是否分享到好友成功的标志
	private String mDisID;          //如果分享成功以后，要查看的分享消息的讨论ID
	

	public RspSetToFriendShareEvent() {
		super(ReqKCoolEvent.REQ_setToFriendShare_EVENT);
	
	}

	@Override
	public boolean parserResponse(String xml) {
		XmlNode xmlnode = new XmlNode();
		isValid = xmlnode.loadXml(xml);
		if (isValid) {
			mIsSuccess = "success".equalsIgnoreCase(xmlnode
					.selectSingleNodeText("RETURECODE"));
			// DISID is read even when the code is not success, so callers should check isSuccess
			// before using it.
			mDisID = xmlnode.selectSingleNodeText("DISID");
		}
		return isValid;
	}

	
	public String getDisId(){
		return mDisID;
	}
	
	public boolean isSuccess(){
		return mIsSuccess;
	}
	
}
