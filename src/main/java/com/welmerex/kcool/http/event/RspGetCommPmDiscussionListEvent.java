/*
 * Parses a discussion-list XML response into DisInfo records. parserResponse loads the XML, walks
 * the children of DISCUSSIONLIST and turns only those named DISCUSSION into entries. The raw XML
 * is stored only when loading succeeds, and a failed load is logged instead.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.DisInfo;
import com.welmerex.kcool.util.Logger;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;

public class RspGetCommPmDiscussionListEvent extends RspKCoolEvent {
	private ArrayList<DisInfo> mDisInfos = new ArrayList<DisInfo>();
	private String mXml;

	public RspGetCommPmDiscussionListEvent() {
		super(ReqKCoolEvent.REQ_getCommPmDiscussionList_EVENT);
	}

	@Override
	public boolean parserResponse(String xml) {
		XmlNode xmlNode = new XmlNode();
		isValid = xmlNode.loadXml(xml);
		if (isValid) {
			mXml = xml;
			XmlNode node = xmlNode.selectSingleNode("DISCUSSIONLIST");
			if (node != null) {
				XmlNodeList nodeList = node.selectChildNodes();
				if (nodeList != null && nodeList.count() > 0) {
					for (int i = 0; i < nodeList.count(); i++) {
						DisInfo disInfo = new DisInfo();
						XmlNode child = nodeList.get(i);
						String type = child.getName();
						// The name check ignores case, and children with any other name are
						// skipped without producing an entry.
						if ("DISCUSSION".equalsIgnoreCase(type)) {
							disInfo.mID = child.selectSingleNodeText("DISID");
							disInfo.mName = child.selectSingleNodeText("DISSUBJECT");
							// The plain text of DISSUBJECT is the fallback. Its CDATA replaces it
							// unless the CDATA is null or, after trimming, the literal word null.
							XmlNode data = child.selectSingleNode("DISSUBJECT");
							if (data != null && data.getCDATA() != null
									&& !data.getCDATA().trim().equals("null")) {
								disInfo.mName = data.getCDATA();
							}
							disInfo.mCreatedDate = child.selectSingleNodeText("CREATEDDATE");
							// Keeps only the text before the first space, so a value "A B" becomes
							// "A".
							disInfo.mCreatedDate1 = child.selectSingleNodeText("CREATEDDATE").split(" ")[0];
							disInfo.mDisImgPath = child.selectSingleNodeText("DISIMGPATH");
							mDisInfos.add(disInfo);
						}
					}
				}
			}
		}
		else {
			Logger.debugMessage("RspGetDisListEvent.parserResponse(): load XML error == " + xml);
		}

		return isValid;
	}

	public ArrayList<DisInfo> getDisInfoList() {
		return mDisInfos;
	}

	public String getmXml() {
		return mXml;
	}
}
