/*
 * Span pair for one pinch step. getScale returns current over previous, so 120 over 100 gives 1.2.
 */
package com.galvovex.apabikit.view.gesture;

/**
 * 缩放context信息
 *
 */
class PinchInfo {

	public int defaultValue = -1;
	public int previousSpan = -1; 
	public int currentSpan = -1;
	
	/**
	 * 获取缩放比例
	 * @return
	 */
	public float getScale (){
		return ((float)currentSpan)/previousSpan;
	}
}
