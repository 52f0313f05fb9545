/*
 * Plain holder for one ranking entry: user id, name, face path and book.
 */
package com.welmerex.ebookdrift;

public class RankingInfo {
	public String USERID;
	public String USERNAME;
	public String FACEPATH;
	public String BOOK;
}
