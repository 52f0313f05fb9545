/*
 * Mutable int holder starting at zero, whose public field a call can overwrite to return a value.
 */
package com.galvovex.commondef;

public class CommonInt {
	public int intValue;
	
	public CommonInt(){
		intValue = 0;
	}
}
