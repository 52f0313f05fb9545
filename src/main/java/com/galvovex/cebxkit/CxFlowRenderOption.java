/*
 * Render settings with defaults: dpi 96, topalign 2, minpartrow 65536.0, scale 1.0, a new empty
 * dispbox and posbase at (0,0).
 */
package com.galvovex.cebxkit;

import com.galvovex.commondef.CommonRect;

public class CxFlowRenderOption {
	public int dpi;	
	public CommonRect dispbox;	
	public CxFlowPosition posbase;	
	public double baseypos;	
	public int topalign;	
	public double minpartrow;	
	public double scale;	
	public long smoothtag;
	public boolean measureonly;

	public CxFlowRenderOption() {
		dpi = 96;
		dispbox = new CommonRect();
		posbase = new CxFlowPosition();
		baseypos = 0.0D;
		topalign = 2;
		minpartrow = 65536.0D;
		scale = 1.0D;
		smoothtag = 0L;
		measureonly = false;
	}
}
