/*
 * Wraps a DOM node for lookups by exact tag name. loadXml parses a string and keeps its root
 * element. selectSingleNode then searches breadth-first for the first match at any depth, and the
 * other methods read text, child elements or attributes from the result. A node made with the
 * no-argument constructor holds nothing until loadXml succeeds, and reads on an empty node return
 * null or an empty list.
 */
package com.welmerex.kcool.util.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.LinkedList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * XML节点（DOM）：按标签名查找，标签名按原样匹配（含前缀，如"ns:return"）
 */
public class XmlNode {

	/**
	 * Null until loadXml succeeds, and set back to null when a later parse fails.
	 */
	private Node mNode;

	public XmlNode() {
	}

	XmlNode(Node node) {
		mNode = node;
	}

	/**
	 * 加载XML字符串，解析失败返回false
	 */
	public boolean loadXml(String xml) {
		if (xml == null) {
			return false;
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Coalescing merges CDATA sections into the text around them, so getTextContent
			// returns text and CDATA together; this is why getCDATA can just return getText.
			factory.setCoalescing(true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(null);
			// Trimming removes leading whitespace, which the parser would reject before an XML
			// declaration.
			Document doc = builder.parse(new InputSource(new StringReader(xml.trim())));
			mNode = doc.getDocumentElement();
			return mNode != null;
		} catch (Exception e) {
			mNode = null;
			return false;
		}
	}

	/**
	 * 查找任意层级下第一个同名元素（按层次由浅到深），没有时返回null
	 */
	public XmlNode selectSingleNode(String name) {
		if (mNode == null || name == null) {
			return null;
		}
		// The root can match itself only when it is the document element; the search below looks
		// only at descendants. For example, after loading "<a><b/></a>", looking up "a" returns
		// this node.
		if (mNode.getNodeName().equals(name) && mNode.getParentNode() instanceof Document) {
			return this;
		}
		LinkedList<Node> queue = new LinkedList<Node>();
		queue.add(mNode);
		// Breadth-first order makes a shallower match win over an earlier but deeper one: in
		// "<r><x><t>1</t></x><t>2</t></r>", looking up "t" finds the node whose text is 2.
		while (!queue.isEmpty()) {
			NodeList children = queue.removeFirst().getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				Node child = children.item(i);
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					if (child.getNodeName().equals(name)) {
						return new XmlNode(child);
					}
					queue.add(child);
				}
			}
		}
		return null;
	}

	public String selectSingleNodeText(String name) {
		XmlNode node = selectSingleNode(name);
		return node == null ? null : node.getText();
	}

	public String selectNodeCDATA(String name) {
		XmlNode node = selectSingleNode(name);
		return node == null ? null : node.getCDATA();
	}

	/**
	 * 取node的直接子元素name的文本，没有时返回null
	 */
	public String selectCurrentSingleNode(String name, XmlNode node) {
		// Searches the children of the given node rather than this one's; the text returned covers
		// the whole subtree of the first matching child.
		if (node == null || node.mNode == null) {
			return null;
		}
		NodeList children = node.mNode.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(name)) {
				return child.getTextContent();
			}
		}
		return null;
	}

	/**
	 * 直接子元素
	 */
	public XmlNodeList selectChildNodes() {
		return selectChildNodes(null);
	}

	/**
	 * 名为name的直接子元素
	 */
	public XmlNodeList selectChildNodes(String name) {
		XmlNodeList list = new XmlNodeList();
		if (mNode == null) {
			return list;
		}
		NodeList children = mNode.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			// A null name accepts every element child; text and comment nodes are always skipped.
			if (child.getNodeType() == Node.ELEMENT_NODE
					&& (name == null || child.getNodeName().equals(name))) {
				list.add(new XmlNode(child));
			}
		}
		return list;
	}

	/**
	 * 节点的CDATA或文本内容
	 */
	public String getCDATA() {
		return getText();
	}

	public String getText() {
		return mNode == null ? null : mNode.getTextContent();
	}

	public String getName() {
		return mNode == null ? null : mNode.getNodeName();
	}

	/**
	 * 属性值，没有该属性时返回null
	 */
	public String getAttribute(String name) {
		// hasAttribute is checked first because Element.getAttribute returns an empty string for a
		// missing attribute; this way missing gives null and an empty value gives "".
		if (mNode instanceof Element && ((Element) mNode).hasAttribute(name)) {
			return ((Element) mNode).getAttribute(name);
		}
		return null;
	}
}
