package com.galvovex.apabikit.view;

/**
 * 滑动调节亮度的步长：每滑动 step 像素亮度变化 1，按屏幕宽度计算
 */
public class BrightnessStep {
	public int step;
	public int screenWidth;
	public int startValue;

	public BrightnessStep(int step, int screenWidth, int startValue) {
		this.step = step;
		this.screenWidth = screenWidth;
		this.startValue = startValue;
	}
}
