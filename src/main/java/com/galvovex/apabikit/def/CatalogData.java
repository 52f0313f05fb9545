/*
 * Node in a catalog tree with a title, an optional position and children created on first add. A
 * new node is its own parent, so isRoot stays true until setParent is called. add does not set the
 * child's parent, so callers must link both directions.
 */
package com.galvovex.apabikit.def;

import java.io.Serializable;
import java.util.ArrayList;

public class CatalogData implements Serializable {
	private static final long serialVersionUID = -7909330850771188771L;

	private CatalogData parent = this;
	private String title;
	private PositionData position;
	private ArrayList<CatalogData> children;
	
	public void add(CatalogData data) {
		if (children == null)
			children = new ArrayList<CatalogData>();
		children.add(data);
	}

	public ArrayList<CatalogData> getChildren() {
		return children;
	}

	public CatalogData getParent() {
		return parent;
	}	
	
	public PositionData getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public boolean hasChildren() {
		return (children != null && children.size() > 0);
	}
	
	public boolean isRoot() {
		return equals(parent);
	}

	public void setParent(CatalogData data) {
		parent = data;
	}
	
	public void setPosition(int pageno, int paraid, int elemid, String tag,
			boolean isfixedout) {
		
		// The position is created on the first call and overwritten in place on later calls.
		if (position == null)
			position = new PositionData();
		
		position.index = pageno;
		position.paraIndex = paraid;
		position.elemIndex = elemid;
		position.tag = tag;
		position.indexIsFixedIndex = isfixedout;
	}

	public void setTitle(String t) {
		title = t;
	}
}
