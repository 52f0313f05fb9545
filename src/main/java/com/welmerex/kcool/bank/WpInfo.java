/*
 * Holds the WPID and WPNAME strings plus a boolean selection flag.
 */
package com.welmerex.kcool.bank;

public class WpInfo {

	public String WPID;
	public String WPNAME;
	public boolean isSelect;
	
}
