/*
 * Wraps one node of the native outline tree and walks it. GetFirstChild descends one level, and
 * GetNextChild takes a node and returns the sibling after it. A 0 handle from native code ends the
 * walk as null, so first child followed by next child until null visits one level. GetDest,
 * GetTitle and GetExpand read the node's destination, title and expand state.
 */
package com.galvovex.epubkit;

import java.io.Serializable;

/**
 * 
 * EPUB标题元素封装接口
 * 
 */
public class EPUBOutlineElemWrapper implements Serializable {
	private static final long serialVersionUID = -4049077589992179241L;
	public long elem = 0;

	public EPUBOutlineElemWrapper(long elem) {
		this.elem = elem;
	}

	private native void nativeGetDest(EbOutlineDest dest);
	
	public EbOutlineDest GetDest() {
		// A new EbOutlineDest is always returned, since the native call reports no failure; its
		// tag is set through EbOutlineDest.createTag.
		EbOutlineDest dest = new EbOutlineDest();

		nativeGetDest(dest);
		return dest;
	}

	/**
	 * 获取当前目录节点的章节展开状态。
	 * @return 当前展开状态
	 */
	public boolean GetExpand() {
		return nativeGetExpand();
	}

	private native boolean nativeGetExpand();

	
	private native long nativeGetFirstChild();
	
	/**
	 * 获取第一个孩子。
	 * @return EPUBOutlineElemWrapper
	 */
	public EPUBOutlineElemWrapper GetFirstChild() {
		EPUBOutlineElemWrapper outlinekitWrapper = null;

		long childelem = nativeGetFirstChild();

		if (childelem != 0) {
			outlinekitWrapper = new EPUBOutlineElemWrapper(childelem);
		}

		return outlinekitWrapper;
	}

	
	/**
	 * 获取兄弟节点。
	 * @param outlineElem
	 * @return  EPUBOutlineElemWrapper
	 */
	public EPUBOutlineElemWrapper GetNextChild(
			EPUBOutlineElemWrapper outlineElem) {
		EPUBOutlineElemWrapper outlinekitWrapper = null;

		// Null returns null with no native call; the node whose sibling is wanted is passed as a
		// wrapper, not as a handle.
		if (outlineElem != null) {
			long childelem = nativeGetNextChild(outlineElem);

			if (childelem != 0) {
				outlinekitWrapper = new EPUBOutlineElemWrapper(childelem);
			}
		}

		return outlinekitWrapper;
	}

	private native long nativeGetNextChild(EPUBOutlineElemWrapper outlineElem);
	
	
	
	public String GetTitle() {
		return nativeGetTitle();
	}

	private native String nativeGetTitle();
}
