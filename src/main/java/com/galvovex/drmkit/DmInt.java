/*
 * Mutable int holder starting at zero; a call writes its result into value.
 */
package com.galvovex.drmkit;

public class DmInt {
	public int value;
	
	public DmInt(){
		value = 0;
	}
}
