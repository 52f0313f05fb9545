/*
 * Holds the collected book and receiver details for a drift record; being Serializable, it can be
 * passed whole in an Intent extra.
 */
package com.welmerex.ebookdrift;

import java.io.Serializable;

public class ShakeEBookInfo implements Serializable {

	/**
	 * 采集到的书籍信息
	 */

	public String TRANSACTION;// 图书流转
	public String RECSIZE;// 图书数量
	public String THEUSER;// 领书人
	public String THEUSERANDORG;// 领书人及部门
	public String THEUSERIMG;// 领书人头像
	public String BOOKNAME;// 书名
	public String BOOKPHOTO;// 书籍封皮
	public String THEUSERPHONE;// 领书人电话
	public String ID;// 图名精灵详细信息id
	public String BOOKSTART;// 0表示是主人，1表示书籍还在其它人时
}
