/*
 * Holds one text gamma value, defaulting to 1.0, used by TPKRenderInfo.gamma.
 */
package com.galvovex.txtkit;

public class TPKRenderGamma {
	
	
	/**
     * 参数Gamma
     */
	public float textGamma = 1.0f;
	
	
}
