/*
 * Holds onConvert's UTF-16LE bytes and their length in UTF-16 units. releaseData drops the byte
 * array.
 */
package com.galvovex.txtkit;

public class TXTTextConverterResult {
	byte[] destData;
	long destStrLength;
	
	void releaseData(){
		destData = null;
	}
}
