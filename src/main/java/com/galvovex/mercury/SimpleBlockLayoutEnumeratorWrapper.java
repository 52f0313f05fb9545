/*
 * Wraps a native layout enumerator handle. Its native methods step through laid-out characters and
 * lines and fill caller-supplied MpCharInfo and MpLineInfo objects.
 */
package com.galvovex.mercury;

public class SimpleBlockLayoutEnumeratorWrapper {
	private long mMercSimpleBlockLayoutEnumerator = 0; // handle of mercury
														// simple block layout
														// enumerator object

	SimpleBlockLayoutEnumeratorWrapper() {

	}

	/**
	 * Called by SimpleBlockProcessorWrapper.GetLayoutEnumerator each time that method hands this
	 * object out.
	 */
	public void SetMercHandle(long nHandle) {
		mMercSimpleBlockLayoutEnumerator = nHandle;
	}

	public native void BeginEnum();

	public native void EndEnum();

	public native boolean MoveToNextChar();

	public native boolean MoveToNextLine();

	public native long GetCharCount();

	public native void GetCurrentChar(MpCharInfo characterInfo);

	public native void GetCurrentLine(MpLineInfo lineInfo);
}
