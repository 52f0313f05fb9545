/*
 * A position in a text block's string: textInfo holds the text and index the char, with -1 meaning
 * unset. The neighbour reads do no bounds checks.
 */
package com.galvovex.apabikit.selection;

import com.galvovex.cebxkit.CxTextCodeInfo;

public class CharCursor {
	public CxTextCodeInfo textInfo = null;
	public int index = -1;
	
	public char prevChar() {
		return textInfo.text.charAt(index - 1);
	}
	
	public char currentChar() {
		return textInfo.text.charAt(index);
	}
	
	public char nextChar() {
		return textInfo.text.charAt(index + 1);
	}
	
	public boolean hasText() {
		return textInfo != null;
	}
	
	public boolean isValid() {
		return hasText() && index != -1;
	}
}
