package com.galvovex.cebxkit;

/**
 * One named custom property; both strings stay null until filled from char arrays.
 */
public class CxDocCustomInfo {
	public String itemName;
	public String itemValue;

	public void NewItemName(char ac[]) {
		itemName = new String(ac);
	}

	public void NewItemValue(char ac[]) {
		itemValue = new String(ac);
	}

	public CxDocCustomInfo() {
		itemName = null;
		itemValue = null;
	}
}
