/*
 * Single-string result holder that can be filled from a String, a char array, or UTF-16LE bytes.
 */
package com.galvovex.drmkit;

import java.io.UnsupportedEncodingException;

public class DmString {
	public String result;

	public DmString() {
		result = null;
	}

	/**
	 * Reads each pair of bytes as one little-endian character, so {0x41, 0x00} gives "A". On an
	 * exception, result keeps its previous value.
	 */
	private void NewResultUTF16LE(byte[] OcharArray) {
		try {
			result = new String(OcharArray, "UTF-16LE");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public void NewResult(String newresult) {
		result = newresult;
	}

	public void NewResult(byte[] OcharArray) {
		NewResultUTF16LE(OcharArray);
	}

	public void NewResult(char[] OcharArray) {
		result = new String(OcharArray);
	}
}
