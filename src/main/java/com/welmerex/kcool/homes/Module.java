/*
 * Plain bean holding a module's name, code and order number as strings.
 */
package com.welmerex.kcool.homes;

/**
 *             bean
 * 
 */
public class Module
{
	public String MODULENAME;

	public String MODULECODE;

	public String ORDERNUM;

}
