/*
 * Holds a list of strings with a separately announced itemCount. Newlist must run first, because
 * until then list is null and AddItem ignores its input.
 */
package com.galvovex.drmkit;

import java.util.ArrayList;

public class DmList {
	public ArrayList list;
	public int itemCount;
	
	public DmList(){
		list = null;
		itemCount = 0;
	}
	
	/**
	 * Any earlier items are discarded because a fresh empty list replaces the old one. itemCount
	 * is the count passed in, not the list's current size.
	 */
	public void Newlist(int count){
		itemCount = count;
		list = new ArrayList();
	}
	
	/**
	 * Builds the String before the null check, so a null array throws even when the list has not
	 * been created.
	 */
	public void AddItem(char[] OcharArray){
		String item = new String(OcharArray);
		if (list != null) {
			list.add(item);
		}		
	}
	
	public void AddItem(String item) {
		if (list != null) {
			list.add(item);
		}
	}
	
	/**
	 * Returns null when the list is missing or the index is out of range; for example, index 3 on
	 * a three-item list returns null.
	 */
	public String getItem(int index){
		if(list != null){
			if(index >= 0 && index < list.size()){
				return (String) list.get(index);
			}
		}
		return null;
	}
}
