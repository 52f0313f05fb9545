/*
 * Mutable set of three integer indices: index, paragraph and element.
 */
package com.galvovex.apabikit.def;

/**
 * 页面位置信息
 */
public class ApabiKitPositionInfo {
	public int index;
	public int paraIndex;
	public int elemIndex;
}
