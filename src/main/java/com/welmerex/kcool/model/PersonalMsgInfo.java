package com.welmerex.kcool.model;

/**
 * mIsPraise is a primitive, so it reads false unless set.
 */
public class PersonalMsgInfo {
	//评论类型
	public String mDisType;
	//&id=" + mDisID +"&groupid=" + mDisGroupID+"&serversource=" +mDisServerID
	public String mDisInfo;
	//讨论id
	public String mDisId;
	//评论内容
	public String mMsgContent;
	//评论时间
	public String mTime;
	/**
	 * 用户头像
	 */
	public String mUserFace;
	/**
	 * 用户名
	 */
	public String mUserName;
	
	/**
	 * 是否点赞 true:讨论，false:评论
	 */
	public boolean mIsPraise;
	
	

}
