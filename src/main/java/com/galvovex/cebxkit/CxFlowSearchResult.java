/*
 * Holds one search match: its start and end flow positions, the text and the match offset and
 * length; both positions start at (0,0), and strText is null until NewstrText runs.
 */
package com.galvovex.cebxkit;

import java.io.Serializable;

public class CxFlowSearchResult implements Serializable {

	private static final long serialVersionUID = 2871943807059519477L;
	
	public CxFlowPosition posstart;	
	public CxFlowPosition posend;	
	public String strText;	
	public int matchBegin;	
	public int matchLength;

	public void NewstrText(char chars[]) {		
		strText = new String(chars);	
	}
	
	public CxFlowSearchResult() {		
		posstart = new CxFlowPosition();		
		posend = new CxFlowPosition();		
		strText = null;		
		matchBegin = 0;		
		matchLength = 0;	
	}
}
