/*
 * Mutable integer x and y pair; ApabiKitRect uses it as its start point.
 */
package com.galvovex.apabikit.def;

/**
 * 位置
 */
public class ApabiKitPoint {
	public ApabiKitPoint(){}
	public int x;
	public int y;
}
