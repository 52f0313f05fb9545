package com.welmerex.kcool.view.wheel.widget;

/**
 * Wheel scrolled listener interface.
 * <p>
 * The onScrollingStarted() method is called when the wheel starts to scroll<br>
 * The onScrollingFinished() method is called after the wheel finishes it's scroll
 * <br>
 * <br>
 */
public interface OnWheelScrollListener {

	/**
	 * Callback method to be invoked when the wheel view is scrolled 
	 * 
	 * @param wheel the wheel view
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * Callback method to be invoked when the wheel view has been scrolled 
	 * 
	 * @param wheel the wheel view
	 */
	void onScrollingFinished(WheelView wheel);
}
