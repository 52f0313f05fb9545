/*
 * Plain data holder with two public string fields and no behavior.
 */
package com.welmerex.kcool.bank;

public class EditInfo {
	public String EDITTIME;
	public String EDITUSERNAME;
}
