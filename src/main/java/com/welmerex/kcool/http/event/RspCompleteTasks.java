/*
 * Parses the completeTasks reply. The result is valid only if the XML loads and its RETURECODE
 * text equals success, ignoring case. The node field is only set and read through its accessors.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.tree.Node;
import com.welmerex.kcool.util.xml.XmlNode;

//完成待办任务响应类
public class RspCompleteTasks extends RspKCoolEvent {
	private Node node;

	public RspCompleteTasks() {
		super(ReqKCoolEvent.REQ_completeTasks);
	}

	@Override
	public boolean parserResponse(String xml) {
		XmlNode xmlnode = new XmlNode();
		isValid = xmlnode.loadXml(xml);
		if (isValid) {
			isValid = "success"
					.equalsIgnoreCase(xmlnode.selectSingleNodeText("RETURECODE"));
		}
		return isValid;
	}

	public Node getNode() {
		return node;
	}

	public void setNode(Node node) {
		this.node = node;
	}

}
