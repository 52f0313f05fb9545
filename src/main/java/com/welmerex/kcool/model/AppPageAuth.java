/*
 * Holds public String fields that are never validated or given defaults, so each one is null until
 * the code that fills it assigns a value.
 */
package com.welmerex.kcool.model;

import java.io.Serializable;

public class AppPageAuth implements Serializable {

	/**
	 * A fixed serial version keeps earlier serialized instances readable as long as the field
	 * layout stays compatible.
	 */
	private static final long serialVersionUID = -6183712466382499095L;

	public String GZHUNREAD;

	public String XJUNREAD;

	public String CPUNREAD;

	public String XTUNREAD;

	public String XMUNREAD;

	public String CPAUTH;

	public String HYAUTH;

	public String XJAUTH;

	public String TSQUNREAD;

	public String BANKAUTH;

	public String PMUNREAD;

	public String MSGUNREAD;

	public String EBOOKAUTH;

	public String EBOOKREAD;

	public String PMNAME;

	public String ZONEID;

	public String ZONENAME;

	public String MAPINFO;

	public String XTAUTH;

	public String BANKPMID;

	public String XMAUTH;

}
