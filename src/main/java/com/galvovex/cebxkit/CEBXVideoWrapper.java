/*
 * Wraps a long handle for a video; each getter creates a new CommonFileInfo, lets a native method
 * fill it, and returns it, or null if the native call returns false.
 */
package com.galvovex.cebxkit;

import com.galvovex.commondef.CommonFileInfo;

public class CEBXVideoWrapper {
	private long xekVideo;

	public CEBXVideoWrapper(long xekVideo) {
		this.xekVideo = xekVideo;
	}
	
	public CommonFileInfo getFileData() {
		CommonFileInfo fileInfo = new CommonFileInfo();
		return nativeGetFile(fileInfo) ? fileInfo : null;
	}
	
	public CommonFileInfo getPosterImageData() {
		CommonFileInfo fileInfo = new CommonFileInfo();
		return nativeGetPosterImageData(fileInfo) ? fileInfo : null;
	}
	
	private native boolean nativeGetFile(CommonFileInfo fileInfo);
	private native boolean nativeGetPosterImageData(CommonFileInfo fileInfo);
}
