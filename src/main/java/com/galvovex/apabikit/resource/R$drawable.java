/*
 * Drawable resource IDs as int constants in the 0x7f02 range, each value distinct.
 */
package com.galvovex.apabikit.resource;

/**resource type drawable, image type
*
*/
public final class R$drawable 
{

	/** Go to */
	public static final int btn_goto_bg = 0x7f020000;

	public static final int magnifier = 0x7f020001;

	/**
	 * This entry holds 0x7f020003 and the next one holds 0x7f020002, so the file order does not
	 * follow ID order; values only need to be unique.
	 */
	public static final int reader_settings_theme_parcherment_bitmap_middle = 0x7f020003;

	public static final int reader_reading_mode_note_icon = 0x7f020002;
        
	/** Selecting text anchors */
	public static final int select_text_anchor = 0x7f020004;
        
	public static final int transparent_background = 0x7f020005;
}
