/*
 * View ID constants running from 0x7f060000 to 0x7f06000d in declaration order with no gaps,
 * fourteen in all.
 */
package com.galvovex.apabikit.resource;

/** resource id define
 *
 */
public final class R$id 
{
	public static final int bar_container = 0x7f060000;

	public static final int cancel = 0x7f060001;

	public static final int current_chapter_content = 0x7f060002;

	/**
	 * R$string also has a current_page_content constant, with the different value 0x7f070018, so
	 * the class chosen decides which resource is meant.
	 */
	public static final int current_page_content = 0x7f060003;

	public static final int current_page_content_seperator = 0x7f060004;
	public static final int current_page_content_title = 0x7f060005;
	/**
	 * The same name clash applies here: R$string.current_percent_content holds 0x7f070015.
	 */
	public static final int current_percent_content = 0x7f060006;
	public static final int divide_page = 0x7f060007;
	public static final int divideing_tips = 0x7f060008;

	/**seek goto page*/
	public static final int gotopage_seekbar = 0x7f060009;

	public static final int page_tips_container = 0x7f06000a;

	public static final int progressbar_prosessor = 0x7f06000b;

	/** Relative layout goto page */
	public static final int relative_layout_goto_page = 0x7f06000c;

	public static final int total_page_content = 0x7f06000d;

}
