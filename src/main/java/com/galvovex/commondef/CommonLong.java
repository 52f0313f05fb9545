/*
 * Mutable long holder starting at zero, whose public field a call can overwrite to return a value.
 */
package com.galvovex.commondef;

public class CommonLong {
	public long longValue;
	
	public CommonLong(){
		longValue = 0;
	}
}
