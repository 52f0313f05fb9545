/*
 * Serializable holder for a user's profile fields, all kept as strings, isFriend included, rather
 * than a boolean.
 */
package com.welmerex.kcool.model;

import java.io.Serializable;

/**
 * 用户的个人资料
 */
public class UserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String username;
	//职位、部门
	public String position;
	public String orgname;
	public String email;
	public String phone;
	public String address;
	//头像路径
	public String facepath;
	public String fullFacePath;
	//是否为好友
	public String isFriend;
}
