/*
 * Holds a file extension and its data bytes; NewDKFileInfo stores the given array reference as it
 * is.
 */
package com.galvovex.cebxkit;

public class DKFileInfo {

	public String fileExt;
	public byte fileDataBuf[];

	private void NewDKFileInfo(byte data[]) {
		fileDataBuf = data;
	}

	private void NewFileExt(char c[]) {
		fileExt = new String(c);
	}
}
