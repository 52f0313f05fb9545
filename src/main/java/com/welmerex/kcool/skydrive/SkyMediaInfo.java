/*
 * Holds one local image or video row: path, thumbnail, name and check flag.
 */
package com.welmerex.kcool.skydrive;

public class SkyMediaInfo {
	
	public String path;
	public String thumbnail;
	public String name;
	public boolean isChecked = false;
	
}
