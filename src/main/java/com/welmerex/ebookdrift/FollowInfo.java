/*
 * Plain holder for a book's name, id and photo plus who received it.
 */
package com.welmerex.ebookdrift;

public class FollowInfo {
	public String bookName;
	public String bookId;
	public String bookPhoto;
	
	public String receiveName;//领取人
}
