/*
 * Rectangle made of a start point and a size, both created by the constructor.
 */
package com.galvovex.apabikit.def;

/**
 * 矩形
 */
public class ApabiKitRect {
	public ApabiKitPoint startPos;
	public ApabiKitSize size;
	
	public ApabiKitRect(){
		startPos = new ApabiKitPoint();
		size = new ApabiKitSize();
	}
}
