/*
 * Holds one chat message: a delivery state from MsgState plus public String fields for content,
 * time, media URLs, message id and sender details.
 */
package com.welmerex.kcool.model;

public class MsgInfo {
	
	
	/**
	 * These three values are the only states mState can take besides null, which is its value
	 * until assigned.
	 */
	public enum MsgState
	{
		NORMAL, ONSEND, ONFAILD;
	}
	
	public MsgState mState;
	public String mMsgContent;
	public String mMsgTime;
	public String mIsMedia;
	public String mMediaUrl;
	public String mBackupMediaUrl;
	public String mMsgID;
	public String mUserID;
	public String mUserFace;
	public String mOriginalUserFace;
	public String mUserName;

}
