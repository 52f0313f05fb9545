/*
 * Plain holder for a book's level code and level name, both strings.
 */
package com.welmerex.ebookdrift;

public class BookStartInfo {
	public String STARTID;//书的等级编码
	public String STARTNAME;//书的等级名称
}
