/*
 * Plain holder for one inspection template; every field, the unread count included, is a string.
 */
package com.welmerex.kcool.model;

/**
 * 巡检类型模板
 */
public class TemPlate {
	public String ID;
	public String NAME;
	public String PMID;
	//未读数
	public String uNReadCount;
}
