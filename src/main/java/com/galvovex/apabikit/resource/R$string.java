/*
 * String resource IDs for page-turn prompts, zoom and render errors, search dialogs, the
 * go-to-page dialog and page status text. The 34 values cover 0x7f070000 to 0x7f070021 with no
 * gaps or repeats, but the file order does not follow ID order.
 */
package com.galvovex.apabikit.resource;

/**string resource define
*
*/
public final class R$string
{
	/** for fixed page */
	public static final int error_zoomin = 0x7f070000;

	public static final int error_zoomout = 0x7f070001;

	public static final int error_render_page = 0x7f070002;
	public static final int prompt_fixed_prevPage = 0x7f070003;
	public static final int prompt_fixed_nextPage = 0x7f070004;

	/** for reflow page */
	public static final int prompt_reflow_prevPage = 0x7f070005;
	public static final int prompt_reflow_nextPage = 0x7f070006;
	public static final int reader_settings_set_screen_light_reach_max = 0x7f070007;
	public static final int reader_settings_set_screen_light_reach_min = 0x7f070008;
	public static final int prompt_goto_page = 0x7f070009;

	public static final int get_video_fail = 0x7f07000a;

	/** 搜索 */
	public static final int search_ask_before_quit = 0x7f07000b;
	public static final int search_answerYes_before_quit = 0x7f07000c;
	public static final int search_answerNo_before_quit = 0x7f07000d;
	/** searching in page */
	public static final int searching_in_page = 0x7f07000e;

	public static final int left_bracket = 0x7f07000f;

	public static final int right_bracket = 0x7f070010;

	public static final int space_separator_space = 0x7f070011;
	public static final int search_message_while_searching = 0x7f070012;

	public static final int search_failed_prompt = 0x7f070013;
	public static final int search_prompt_search_over = 0x7f070014;

	/**
	 * This entry holds 0x7f070017, while the two current_percent entries below it hold 0x15 and
	 * 0x16. A new constant therefore needs an unused value, not simply the next number in file
	 * order.
	 */
	public static final int suspention_points = 0x7f070017;

	public static final int current_percent_content = 0x7f070015;
	public static final int current_percent_content_tail = 0x7f070016;
	/**
	 * This name also exists in R$id with the value 0x7f060003. Use this one for string text and
	 * the R$id one for the view.
	 */
	public static final int current_page_content = 0x7f070018;
	public static final int divide_doing = 0x7f070019;

	public static final int divide_do = 0x7f07001a;

	public static final int divide_close = 0x7f07001b;

	public static final int error_data_parse_error = 0x7f07001c;

	public static final int error_memory_exhausted = 0x7f07001d;

	public static final int dlg_login_title = 0x7f07001e;

	public static final int btn_gotopage_Ok = 0x7f07001f;

	public static final int btn_gotopage_Cancle = 0x7f070020;

	/**
	 * This is the highest string ID in use.
	 */
	public static final int dlg_gotopage_title = 0x7f070021;
}
