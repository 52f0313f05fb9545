/*
 * Pairs an opened document object with the DRM processor used to open it, so DocKernel's close
 * methods can release both together.
 */
package com.galvovex.apabikit.domain.doc.cebx;

import com.galvovex.drmkit.DRMProcessorWrapper;

public class DocHandle{
	
	public Object doc;
	public DRMProcessorWrapper drmWrapper;
	
	public DocHandle(Object doc, DRMProcessorWrapper drmWrapper){
		this.doc = null;
		this.drmWrapper = null;
		this.doc = doc;
		this.drmWrapper = drmWrapper;
	}

	public boolean hasDrmWrapper()
	{
		return null != drmWrapper;
	}
	
}
