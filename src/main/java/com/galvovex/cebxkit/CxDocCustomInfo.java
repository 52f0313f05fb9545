/*
 * Holds a name/value string pair built from char arrays; both strings stay null until NewItemName
 * and NewItemValue run.
 */
package com.galvovex.cebxkit;

public class CxDocCustomInfo {
	public String itemName;
	public String itemValue;

	public void NewItemName(char chars[]) {
		itemName = new String(chars);
	}

	public void NewItemValue(char chars[]) {
		itemValue = new String(chars);
	}

	public CxDocCustomInfo() {
		itemName = null;
		itemValue = null;
	}
}
