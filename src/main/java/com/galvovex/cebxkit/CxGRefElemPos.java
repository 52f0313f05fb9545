/*
 * Identifies an element by a long id plus two int indexes, all zero by default.
 */
package com.galvovex.cebxkit;

public class CxGRefElemPos {
	public long grefID;
	public int tcIndex;
	public int charIndex;

	@Override
	public String toString() {
		// grefID is cast to int, so ids beyond the int range print their low 32 bits.
		return String.format("GrefID %d, tcIndex %d, charIndex %d", (int) grefID, tcIndex,
				charIndex);
	}
	
	public CxGRefElemPos() {
		grefID = 0L;
		tcIndex = 0;
		charIndex = 0;
	}

}
