/*
 * Holds one named, identified value as three public string fields.
 */
package com.welmerex.kcool.bank;

public class AchievementValueBen {
	public String NAME;
	public String ID;
	public String VALUE;
}
