/*
 * Parses a PRAISEDLIST response into PraisedInfo entries, one for each child in document order,
 * and logs each entry's user and organisation names as it goes. The list is replaced only when the
 * response holds at least one entry. After an empty or failed parse, the getter returns null on a
 * new event and the earlier list otherwise.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.PraisedInfo;
import com.welmerex.kcool.util.Logger;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;

public class RspGetDiscussionPraisedInfoEvent extends RspKCoolEvent {

	private ArrayList<PraisedInfo> mPraisedInfoList;

	public RspGetDiscussionPraisedInfoEvent() {
		super(ReqKCoolEvent.REQ_findDiscussionPraisedList_EVENT);
	}

	@Override
	public boolean parserResponse(String rspString) {
		XmlNode xmlTree = new XmlNode();
		isValid = xmlTree.loadXml(rspString);
		if (isValid) {
			XmlNode praisedNode = xmlTree.selectSingleNode("PRAISEDLIST");
			XmlNodeList pnl = praisedNode != null ? praisedNode.selectChildNodes() : null;
			if (pnl != null && pnl.count() > 0) {
				// A fresh list for each non-empty parse, so repeated calls do not accumulate
				// entries.
				mPraisedInfoList = new ArrayList<PraisedInfo>(pnl.count());
				for (int i = 0; i < pnl.count(); i++) {
					XmlNode child = pnl.get(i);

					PraisedInfo tmpInfo = new PraisedInfo();
					tmpInfo.mPraiseId = child.selectSingleNodeText("PRAISEID");
					tmpInfo.mUserID = child.selectSingleNodeText("USERID");
					tmpInfo.mUserName = child.selectSingleNodeText("USERNAME");
					tmpInfo.mOrgName = child.selectSingleNodeText("ORGNAME");
					tmpInfo.mUserFace = child.selectSingleNodeText("USERFACE");
					tmpInfo.mOriginalUserFace = child.selectSingleNodeText("ORIGINALUSERFACE");
					tmpInfo.mTime = child.selectSingleNodeText("TIME");
					Logger.e("mUserName " + tmpInfo.mUserName + "   ;  mOrgName = "
							+ tmpInfo.mOrgName);
					mPraisedInfoList.add(tmpInfo);
				}
			}
		}
		return isValid;
	}

	public ArrayList<PraisedInfo> getmPraisedInfoList() {
		return mPraisedInfoList;
	}

	/**
	 * Lets callers swap in their own list, which the next non-empty parse replaces.
	 */
	public void setmPraisedInfoList(ArrayList<PraisedInfo> mPraisedInfoList) {
		this.mPraisedInfoList = mPraisedInfoList;
	}

}
