/*
 * Byte-array result holder; NewBytesArray stores the given array itself, not a copy.
 */
package com.galvovex.drmkit;

public class DmBytesArray {
	public byte[] result;

	public DmBytesArray() {
		result = null;
	}

	public void NewBytesArray(byte[] bytesArray) {
		result = bytesArray;
	}
}
