/*
 * A position in flowing text given as a paragraph index and an element index. (0,0) marks the
 * document start, and a negative pair such as (-1,-1) marks the end. The static comparisons order
 * positions by paragraph first, then by element.
 */
package com.galvovex.cebxkit;

import java.io.Serializable;

public class CxFlowPosition implements Serializable {
	//唯一ID
	private static final long serialVersionUID = -1736384637000061227L;

	public int paraIndex;	
	public int elemIndex;	
	public boolean isValid()	
	{		
		return true;	
	}

    public boolean isDocBegin()
    {
    	// (0,0) is also what the no-argument constructor produces.
    	return paraIndex==0 && elemIndex==0;
    }

    public boolean isDocEnd()
    {
    	return paraIndex==-1 && elemIndex==-1;
    }

	public CxFlowPosition() {
		paraIndex = 0;//默认为0
		elemIndex = 0;
	}
	
	public CxFlowPosition(int paraIndex, int elemIndex) {		
		this.paraIndex = paraIndex;		
		this.elemIndex = elemIndex;	
	}
	
	public CxFlowPosition(CxFlowPosition position) {
		this(position.paraIndex, position.elemIndex);
	}
	
	// 负的 posB 表示文档末尾
	public static boolean isBefore(CxFlowPosition posA, CxFlowPosition posB) {		
		// Both indexes negative means document end, so every posA counts as before it, including
		// another end position; for example, isBefore((-1,-1), (-1,-1)) is true.
		if (posB.paraIndex < 0 && posB.elemIndex < 0) {			
			return true;		
		}		
		// Paragraph first, then element: (2,5) is before (3,0), and (2,3) is before (2,5), but
		// (2,5) is not before (2,3).
		if (posA.paraIndex < posB.paraIndex)			
			return true;		
		else if (posA.paraIndex == posB.paraIndex && posA.elemIndex < posB.elemIndex)			
			return true;		
		else			
			return false;	
	}
	
	/**
	 * Returns true for the end marker, for any earlier position, or for an exactly equal pair; for
	 * example, isEqualOrBefore((2,5), (2,5)) is true.
	 */
	public static boolean isEqualOrBefore(CxFlowPosition posA,CxFlowPosition posB) {
		if (posB.paraIndex < 0 && posB.elemIndex < 0) {			
			return true;		
		}		
		if (isBefore(posA, posB))			
			return true;		
		else if (posA.equals(posB))			
			return true;		
		else			
			return false;	
	}

	public void copyTo(CxFlowPosition dest) {
		dest.paraIndex = paraIndex;
		dest.elemIndex = elemIndex;
	}
	
	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj instanceof CxFlowPosition) {
			CxFlowPosition otherPos = (CxFlowPosition) obj;
			if (otherPos.paraIndex == this.paraIndex && otherPos.elemIndex == this.elemIndex)
				result = true; 
		}
		return result;
	}
	
	/**
	 * Uses only paraIndex, which stays consistent with equals because equal positions always share
	 * a paraIndex.
	 */
	@Override
	public int hashCode() {		
		return paraIndex;
	}

	@Override
	public String toString() {
		return "para : " + Integer.toString(paraIndex) + " elem : " + Integer.toString(elemIndex);
	}
}
