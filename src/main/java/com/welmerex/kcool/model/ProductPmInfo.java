/*
 * Holds one group row as public Strings: group id, latest subject, id and name, and time.
 */
package com.welmerex.kcool.model;

/**
 * 群组信息
 * 
 */
public class ProductPmInfo {
	public String GROUPID;
	public String LATESTSUBJECT;
	//接入人id
	public String PMID;
	public String PMNAME;
	/**
	 * 时间
	 */
	public String TIME;

}
