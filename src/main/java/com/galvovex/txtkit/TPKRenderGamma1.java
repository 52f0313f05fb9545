/*
 * Holds one float text gamma value, defaulting to 1.0.
 */
package com.galvovex.txtkit;

public class TPKRenderGamma1 {
	
	
	/**
     * 参数Gamma
     */
	public float textGamma = 1.0f;
	
	
}
