/*
 * Plain holder for a user's id, name, organisation, site, image and TRANSATION value.
 */
package com.welmerex.ebookdrift;

public class RecInfo {
	public String USERID;
	public String USERNAME;
	public String USERORG;
	public String TRANSATION;
	public String SITENAME;
	public String USERIMG;
}
