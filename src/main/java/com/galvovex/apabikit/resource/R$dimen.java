/*
 * Dimension resource IDs, covering the go-to button's width and height and a header/footer length
 * limit, numbered from 0x7f050000 in declaration order.
 */
package com.galvovex.apabikit.resource;

/** Dimension Define
 *
 */
public final class R$dimen
{
	public static final int goto_btn_width = 0x7f050000;
	public static final int goto_btn_height = 0x7f050001;

	public static final int reading_header_footer_max_length = 0x7f050002;
}
