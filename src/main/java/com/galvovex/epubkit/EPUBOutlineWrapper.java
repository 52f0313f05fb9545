/*
 * Root of the native outline tree. GetFirstChild returns the first top-level entry and
 * GetNextChild the entry after a given one, each as an EPUBOutlineElemWrapper, or null when native
 * code returns 0. Children of an entry are reached through that entry's own wrapper.
 */
package com.galvovex.epubkit;

import java.io.Serializable;

/**
 * 
 * EPUB目录树封装接口
 * 
 */
public class EPUBOutlineWrapper implements Serializable {
	private static final long serialVersionUID = -3138972438633678162L;
	public long outline = 0;

	public EPUBOutlineWrapper(long outline) {
		this.outline = outline;
	}

	public EPUBOutlineElemWrapper GetFirstChild() {
		EPUBOutlineElemWrapper outlinekitWrapper = null;

		long childelem = nativeGetFirstChild();

		if (childelem != 0) {
			outlinekitWrapper = new EPUBOutlineElemWrapper(childelem);
		}

		return outlinekitWrapper;
	}

	private native long nativeGetFirstChild();
	
	public EPUBOutlineElemWrapper GetNextChild(
			EPUBOutlineElemWrapper outlineElem) {
		EPUBOutlineElemWrapper outlinekitWrapper = null;

		// A null element returns null before any native call.
		if (outlineElem != null) {
			long childelem = nativeGetNextChild(outlineElem);

			if (childelem != 0) {
				outlinekitWrapper = new EPUBOutlineElemWrapper(childelem);
			}
		}

		return outlinekitWrapper;
	}

	private native long nativeGetNextChild(EPUBOutlineElemWrapper outlineElem);
}
