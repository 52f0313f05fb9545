/*
 * Base for zoom operators. It holds the reader view passed at construction; subclasses get each
 * pinch step through onPinch and the end of the gesture through onActionEnd.
 */
package com.galvovex.apabikit.view.gesture;

import android.graphics.PointF;

import com.galvovex.apabikit.view.BaseReaderView;

/**
 * 缩放动作的执行类
 * 
 */
public abstract class GestureOperator {

	protected BaseReaderView readerView = null;

	public GestureOperator(BaseReaderView readerView) {
		this.readerView = readerView;
	}
	
	/**
	 * 动作结束的具体行为
	 */
	abstract void onActionEnd();
	
	/**
	 * 双指触摸的具体行为
	 * @param pinchInfo  双指触摸的数据
	 * @param point 双指的中点位置
	 */
	abstract void onPinch(PinchInfo pinchInfo,PointF point);
}
