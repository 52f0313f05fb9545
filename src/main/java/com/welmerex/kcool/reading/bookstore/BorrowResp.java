/*
 * Borrow result listener whose success and failure hooks do nothing by default.
 */
package com.welmerex.kcool.reading.bookstore;

//借阅处理 
public class BorrowResp {
	public void success(String message){}
	public void fail(){}
}
