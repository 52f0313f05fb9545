/*
 * An ordered list of XmlNode that only XmlNode in the same package can fill; callers read it by
 * index, and get throws when the index is out of range.
 */
package com.welmerex.kcool.util.xml;

import java.util.ArrayList;
import java.util.List;

/**
 * XML节点列表
 */
public class XmlNodeList {

	private List<XmlNode> mNodes = new ArrayList<XmlNode>();

	void add(XmlNode node) {
		mNodes.add(node);
	}

	public int count() {
		return mNodes.size();
	}

	public XmlNode get(int index) {
		return mNodes.get(index);
	}
}
