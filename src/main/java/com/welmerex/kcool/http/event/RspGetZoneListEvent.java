/*
 * Turns a zone-list response into header fields read from the PMRESULT element and a list of
 * ZoneInfo entries built from the children of PMLIST. Callers read the results through getters
 * after parserResponse returns. Fields are filled only when the XML loads and a PMRESULT node
 * exists; otherwise they keep their earlier or default values. Entries are appended to mZoneInfos,
 * so parsing twice on one instance accumulates entries, while setZoneInfoList swaps in a different
 * list.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.ZoneInfo;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;

public class RspGetZoneListEvent extends RspKCoolEvent {
	/**
	 * Parsed from UNREADCOUNT; set to 0 when that tag is missing or contains only whitespace.
	 */
	private int 				mUnReadCount;
	/**
	 * Filled in the document order of the PMLIST children and never cleared by parserResponse.
	 */
	private ArrayList<ZoneInfo> mZoneInfos = new ArrayList<ZoneInfo>();
	public String 				mXJPMNAME;
	public String 				mXJPMDATE;
	public String 				mXJPMUNREAD;
	public String 				mXTPMNAME;
	public String 				mXTPMDATE;
	public String 				mXTPMUNREAD;
	private String 				isPubUpdate;
	private String 				isDynamicUpdate;
	private String 				lastDynamicCreator;
	private String 				lastDynamicName;
	private String 				lastDynamicDate;

	private String 				lastPmName;

	/**
	 * Holds the raw response text passed to parserResponse.
	 */
	private String 				msgXml;

	private String ZONEID;
	private String ZONENAME;
	private String CPNAME;
	private String CPDATE;
	
	public RspGetZoneListEvent() {
		super(ReqKCoolEvent.REQ_GETZONELIST_EVENT);
	}

	@Override
	public boolean parserResponse(String xml) {
		XmlNode xmlNode = new XmlNode();
		// Stored before loading, so getMsgXml returns the input even when loading fails and
		// isValid is false.
		msgXml = xml;
		isValid = xmlNode.loadXml(xml);
		if (isValid) {
			XmlNode node = xmlNode.selectSingleNode("PMRESULT");
			if (node != null) {
				isDynamicUpdate = node.selectSingleNodeText("SHAREUNREAD");
				lastDynamicCreator = node.selectSingleNodeText("SHAREUSERNAME");
				XmlNode data = node.selectSingleNode("SHARECONTENT");
				if (data != null) {
					lastDynamicName = data.getCDATA();
				}
				lastDynamicDate = node.selectSingleNodeText("SHAREDATE");
				isPubUpdate = node.selectSingleNodeText("COMMPMUPDATE");
				data = node.selectSingleNode("LASTPMNAME");
				// A trimmed CDATA value equal to the literal text "null" counts as absent, so "
				// null " leaves lastPmName unchanged rather than storing the word.
				if (data != null && data.getCDATA() != null && !data.getCDATA().trim().equals("null")) {
					lastPmName = data.getCDATA();
				}
				
				data = node.selectSingleNode("XTPMNAME");
				if (data != null) {
					mXTPMNAME = data.getCDATA();
				}
				
				mXTPMDATE = node.selectSingleNodeText("XTPMDATE");
				mXTPMUNREAD = node.selectSingleNodeText("XTPMUNREAD");
				
				data = node.selectSingleNode("XJPMNAME");
				if (data != null) {
					mXJPMNAME = data.getCDATA();
				}
				
				mXJPMDATE = node.selectSingleNodeText("XJPMDATE");
				mXJPMUNREAD = node.selectSingleNodeText("XJPMUNREAD");

				String unreadcount = node.selectSingleNodeText("UNREADCOUNT");
				// A blank or missing value gives 0. Non-numeric text such as "3a" makes
				// Integer.parseInt throw, and nothing here catches it, so the exception leaves
				// parserResponse before PMLIST is read.
				if (unreadcount != null && !unreadcount.trim().equals("")) {
					mUnReadCount = Integer.parseInt(unreadcount);
				} else {
					mUnReadCount = 0;
				}
				
				ZONEID = node.selectSingleNodeText("ZONEID");
				// Names and dates below are taken from CDATA sections, whereas ZONEID is read as
				// plain node text.
				XmlNode itemNode = node.selectSingleNode("ZONENAME");
				if (itemNode != null) {
					ZONENAME = itemNode.getCDATA();
				}
				
				itemNode = node.selectSingleNode("CPNAME");
				if (itemNode != null) {
					CPNAME = itemNode.getCDATA();
				}
				
				itemNode = node.selectSingleNode("CPDATE");
				if (itemNode != null) {
					CPDATE = itemNode.getCDATA();
				}
				
				

				// Every child of PMLIST becomes one ZoneInfo, whatever its tag name. An absent or
				// empty PMLIST leaves the list as it was.
				XmlNode subNode = node.selectSingleNode("PMLIST");
				if (subNode != null) {
					XmlNodeList nodeList = subNode.selectChildNodes();
					if (nodeList != null && nodeList.count() > 0) {
						for (int i = 0; i < nodeList.count(); i++) {
							XmlNode node_child = nodeList.get(i);
							ZoneInfo info = new ZoneInfo();
							info.mPmID = node_child.selectSingleNodeText("PMID");
							XmlNode data1 = node_child.selectSingleNode("PMNAME");
							// The same literal "null" rule as for LASTPMNAME applies, so mPmName
							// stays unset for that value.
							if (data1 != null && data1.getCDATA() != null && !data1.getCDATA().trim().equals("null")) {
								info.mPmName = data1.getCDATA();
							}
							info.mPmUnread = node_child.selectSingleNodeText("PMUNREAD");
							info.mLimit = node_child.selectSingleNodeText("LIMIT");
							info.mPmLean_Project = node_child.selectSingleNodeText("LEANPROJECT");
							info.mContentLastestUdpdate = node_child.selectSingleNodeText("CONTENTLASTESTUDPDATE");
							info.mDiscussioncount = node_child.selectSingleNodeText("DISCUSSIONCOUNT");
							info.mTaskcount = node_child.selectSingleNodeText("TASKCOUNT");
							info.mFilecount = node_child.selectSingleNodeText("FILECOUNT");
							info.mLOGOPATH = node_child.selectSingleNodeText("LOGOPATH");
							data1 = node_child.selectSingleNode("LATESTSUBJECT");
							if (data1 != null && data1.getCDATA() != null && !data1.getCDATA().trim().equals("null")) {
								info.mLATESTSUBJECT = data1.getCDATA();
							}
							info.group_id = node_child.selectSingleNodeText("GROUPID");
							info.group_type = node_child.selectSingleNodeText("GROUPTYPE");
							info.msg_unread_count = node_child.selectSingleNodeText("MSGUNREADCOUNT");
							// Appended, so entries from any earlier parse on this instance stay
							// ahead of the new ones.
							mZoneInfos.add(info);
						}
					}
				}
			}
		}
		return isValid;
	}

	public ArrayList<ZoneInfo> getZoneInfoList() {
		return mZoneInfos;
	}

	public void setZoneInfoList(ArrayList<ZoneInfo> zoneInfoList) {
		// Replaces the reference; a later parserResponse call then appends into the supplied list.
		mZoneInfos = zoneInfoList;
	}

	public int getUnReadCount() {
		return mUnReadCount;
	}

	public String getIsPubUpdate() {
		return isPubUpdate;
	}

	public String getIsDynamicUpdate() {
		return isDynamicUpdate;
	}

	public String getLastDynamicCreator() {
		return lastDynamicCreator;
	}

	public String getLastDynamicName() {
		return lastDynamicName;
	}

	public String getLastDynamicDate() {
		return lastDynamicDate;
	}

	public String getLastPmName() {
		return lastPmName;
	}

	public String getMsgXml() {
		return msgXml;
	}

	public String getZONEID() {
		return ZONEID;
	}

	public String getZONENAME() {
		return ZONENAME;
	}

	public String getCPNAME() {
		return CPNAME;
	}

	public String getCPDATE() {
		return CPDATE;
	}

	


}
