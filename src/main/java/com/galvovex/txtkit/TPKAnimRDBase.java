/*
 * Pairs an audio segment index with a fresh, zero, definite TPKClockTime.
 */
package com.galvovex.txtkit;

public class TPKAnimRDBase {
	
	public int segIndex = 0;

	public TPKClockTime time = null;
	
	public TPKAnimRDBase() {
		super();
		segIndex = 0;
		this.time = new TPKClockTime();
	}
}
