/*
 * Parses the response to posting a comment: the success code and the new COMMENTID. The tree Node
 * and the grade are not read from the XML; callers attach them through setters so they travel with
 * the event.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.tree.Node;
import com.welmerex.kcool.util.xml.XmlNode;

public class RspPostCommentEvent extends RspKCoolEvent {
	/**
	 * Only set through setNode; parserResponse never touches it.
	 */
	private Node node;
	private boolean mISuccess;
	private String mCommentID;
	private String mGrade;

	public RspPostCommentEvent() {
		super(ReqKCoolEvent.REQ_POSTCOMMENT_EVENT);
	}

	@Override
	public boolean parserResponse(String xml) {
		XmlNode xmlnode = new XmlNode();
		isValid = xmlnode.loadXml(xml);
		if (isValid) {
			// Case-insensitive check; a missing RETURECODE gives false and leaves mCommentID as
			// whatever COMMENTID yields.
			mISuccess = "success".equalsIgnoreCase(xmlnode.selectSingleNodeText("RETURECODE"));
			mCommentID = xmlnode.selectSingleNodeText("COMMENTID");
		}
		return isValid;
	}

	public boolean isSuccess() {
		return mISuccess;
	}

	public String getCommentId() {
		return mCommentID;
	}

	public Node getNode() {
		return node;
	}

	public void setNode(Node node) {
		this.node = node;
	}

	public String getGrade() {
		return mGrade;
	}

	public void setGrade(String mGrade) {
		this.mGrade = mGrade;
	}
}
