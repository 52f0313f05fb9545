package com.galvovex.apabikit.def;

/**
 * 裁切图信息
 */
public class ApabiKitCropsInfo {
	/**
	 * Fields start at Java defaults: type and rects null, parity disabled.
	 */
	public APABIKIT_CROPS_TYPE eCropsType; // type of cutting image
	public boolean isParityEnabled; // enable odd-even cutting or not
	public ApabiKitRect rcCropsEven; // pixel rect of even-number cutting image
	public ApabiKitRect rcCropsOdd; // pixel rect of odd-number cutting image
}
