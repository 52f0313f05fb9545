/*
 * Holds one conversation row as public String fields, including the unread count, which is stored
 * as text and is null until assigned.
 */
package com.welmerex.kcool.model;

public class ConversationInfo {
	//讨论组名字
	public String mGroupName;
	public String mGroupID;
	public String mGroupType;
	// 最后一条信息
	public String mMsgContent;
	// 最后一条信息的时间
	public String mMsgTime;
	// 未读消息数量
	public String mMsgCount;

	public String mPmUnread;
	public String mGroupFace;
}
