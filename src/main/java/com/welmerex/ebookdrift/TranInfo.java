/*
 * Holds a transaction id and name plus a selection flag, which starts unchecked.
 */
package com.welmerex.ebookdrift;

public class TranInfo {
	public String TRANID;
	public String TRANNAME;
	public boolean isChecked=false;
}
