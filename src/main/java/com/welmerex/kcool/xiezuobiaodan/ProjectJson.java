/*
 * Serializable holder for a list of wpItems, where each Item carries an id and a content string in
 * public fields.
 */
package com.welmerex.kcool.xiezuobiaodan;

import java.io.Serializable;
import java.util.List;

public class ProjectJson implements Serializable{
	private static final long serialVersionUID = 8157343300272558767L;
	public List<Item> wpItems;
	
	public static class Item implements Serializable {

		private static final long serialVersionUID = 6637996361551136440L;
		
		public String id;
		public String content;
	}
	
	
}
