/*
 * Serializable holder for one collaboration zone as shown in a list: ids, names, unread and count
 * fields, and group chat fields. Only position is an int; counts such as mTaskcount are strings
 * that callers must parse themselves.
 */
package com.welmerex.kcool.model;

import java.io.Serializable;

/**
 * 协作区（项目）信息
 */
public class ZoneInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	//协作区id、名称
	public String mPmID;
	public String mPmName;
	//未读标记
	public String mPmUnread;
	public String mLOGOPATH;
	public String mPmLean_Project;
	//最近更新内容
	public String mContentLastestUdpdate;
	public String mLATESTSUBJECT;
	public String mLimit;
	public String mDiscussioncount;
	public String mTaskcount;
	public String mFilecount;
	//群聊
	public String group_id;
	public String group_type;
	public String msg_unread_count;
	public String SHOPID;
	public String ORGID;
	public String ORGCNAME;
	public String ZONEID;
	public String ZONENAME;
	public String creator;
	//列表中的位置
	public int position;
}
