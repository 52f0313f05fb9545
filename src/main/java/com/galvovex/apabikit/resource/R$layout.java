package com.galvovex.apabikit.resource;

/** resource layout define
 *
 */
public final class R$layout
{
	/**goto page layout */
	public static final int view_cebx_goto_page = 0x7f030000;
	/**goto page layout */
	public static final int view_epub_goto_page = 0x7f030001;

}
