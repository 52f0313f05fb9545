/*
 * Mutable integer width and height pair that gives ApabiKitRect its extent.
 */
package com.galvovex.apabikit.def;

/**
 * 尺寸
 */
public class ApabiKitSize {
	public int width;
	public int height;
}
