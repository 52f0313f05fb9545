/*
 * Holds an id, a name and a leaf value as public Strings, each null until assigned.
 */
package com.welmerex.kcool.model;

public class CooperaType {
	public String id;
	public String name;
	public String leaf;

}
