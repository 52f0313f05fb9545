package com.galvovex.apabikit.def;

/**
 * 批注对象样式
 */
public class ApabiKitAnnObjectStyle {
	/**
	 * Nothing sets defaults, so color and lineStyle start null and lineWidth starts at 0.
	 */
	public ApabiKitColor color; // color of object block
	public APABIKIT_ANNOTATION_LINESTYLE lineStyle; // line style of object block
	public float lineWidth; // line width of object block
}
