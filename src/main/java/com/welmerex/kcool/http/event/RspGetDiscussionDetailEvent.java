/*
 * Parses one discussion's detail XML into a FriendMsgInfo, including its image and file attachment
 * lists, and exposes it through getMsgInfo(). parserResponse loads the XML, reads the scalar
 * fields from the DISCUSSION node, then builds FileInfo lists from the IMAGELIST and FILELIST
 * children. The result is built in a local object and stored in msgInfo only after every field and
 * list is read, so getMsgInfo() returns either the earlier value or a complete new one.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.FileInfo;
import com.welmerex.kcool.model.FriendMsgInfo;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;

public class RspGetDiscussionDetailEvent extends RspKCoolEvent {
	private FriendMsgInfo msgInfo;

	public FriendMsgInfo getMsgInfo() {
		return msgInfo;
	}

	public RspGetDiscussionDetailEvent() {
		super(ReqKCoolEvent.REQ_getDiscussionDetail_EVENT);
	}

	@Override
	public boolean parserResponse(String rspString) {
		XmlNode xmlTree = new XmlNode();
		isValid = xmlTree.loadXml(rspString);
		// msgInfo is replaced only when the XML loads and has a DISCUSSION node. Otherwise it keeps
		// whatever it held before, which is null on a new event.
		if (isValid) {
			XmlNode mNode = xmlTree.selectSingleNode("DISCUSSION");
			if (mNode == null) {
				// A well-formed document without a DISCUSSION node is treated as a failed parse
				// and returns false at once.
				isValid = false;
				return isValid;
			}
			XmlNode tempNode = null;

			FriendMsgInfo friendInfo = new FriendMsgInfo();

			friendInfo.mDISCUSSIONID = mNode.selectSingleNodeText("DISCUSSIONID");
			friendInfo.mUSERFACE = mNode.selectSingleNodeText("USERFACE");
			friendInfo.mUSERNAME = mNode.selectSingleNodeText("USERNAME");
			friendInfo.mTYPE = mNode.selectSingleNodeText("TYPE");
			friendInfo.mTIME = mNode.selectSingleNodeText("TIME");

			tempNode = mNode.selectSingleNode("DISCUSSIONCONTENT");
			// DISCUSSIONCONTENT and SHARETITLE are read from CDATA and skipped when absent or
			// equal to "null" after trimming; the other fields use element text as returned.
			if (tempNode != null && tempNode.getCDATA() != null
					&& !tempNode.getCDATA().trim().equals("null")) {
				friendInfo.mDISCUSSIONCONTENT = tempNode.getCDATA();
			}

			friendInfo.mPRAISED = mNode.selectSingleNodeText("PRAISED");
			friendInfo.mPRAISEDCOUNT = mNode.selectSingleNodeText("PRAISEDCOUNT");
			friendInfo.mPRAISEDNAMES = mNode.selectSingleNodeText("PRAISEDNAMES");

			friendInfo.mSHARETYPE = mNode.selectSingleNodeText("SHARETYPE");
			friendInfo.mSHARESOUREID = mNode.selectSingleNodeText("SHARESOUREID");

			tempNode = mNode.selectSingleNode("SHARETITLE");
			if (tempNode != null && tempNode.getCDATA() != null
					&& !tempNode.getCDATA().trim().equals("null")) {
				friendInfo.mSHARETITLE = tempNode.getCDATA();
			}
			friendInfo.mSHAREINFO = mNode.selectSingleNodeText("SHAREINFO");

			friendInfo.mIMAGECOUNT = mNode.selectSingleNodeText("IMAGECOUNT");
			friendInfo.mFILECOUNT = mNode.selectSingleNodeText("FILECOUNT");
			friendInfo.mCOMMENTCOUNT = mNode.selectSingleNodeText("COMMENTCOUNT");

			tempNode = mNode.selectSingleNode("IMAGELIST");

			// The null guard lets a missing IMAGELIST skip the loop; mIMAGELIST stays unset when
			// the list is absent or empty.
			XmlNodeList subNodeList1 = tempNode != null ? tempNode.selectChildNodes() : null;
			if (subNodeList1 != null && subNodeList1.count() > 0) {
				ArrayList<FileInfo> subSubNodeList1 = new ArrayList<FileInfo>(subNodeList1.count());
				for (int i = 0; i < subNodeList1.count(); i++) {
					XmlNode subChild1 = subNodeList1.get(i);
					FileInfo tmpFileInfo = new FileInfo();

					// Image tags map onto FileInfo as IMGID to the id, CONDENSEPATH to the
					// condensed path and ORIGINALPATH to the main path.
					tmpFileInfo.mFileID = subChild1.selectSingleNodeText("IMGID");

					XmlNode tmpNode = subChild1.selectSingleNode("IMGNAME");
					if (tmpNode != null && tmpNode.getCDATA() != null
							&& !tmpNode.getCDATA().trim().equals("null")) {
						tmpFileInfo.mFileName = tmpNode.getCDATA();
					}
					tmpFileInfo.mFileCondensePath = subChild1.selectSingleNodeText("CONDENSEPATH");
					tmpFileInfo.mFilePath = subChild1.selectSingleNodeText("ORIGINALPATH");

					subSubNodeList1.add(tmpFileInfo);
				}
				friendInfo.mIMAGELIST = subSubNodeList1;
			}

			tempNode = mNode.selectSingleNode("FILELIST");

			XmlNodeList subNodeList = tempNode != null ? tempNode.selectChildNodes() : null;
			if (subNodeList != null && subNodeList.count() > 0) {
				// Presized to the child count, so three FILELIST children give a list of three in
				// document order.
				ArrayList<FileInfo> subSubNodeList = new ArrayList<FileInfo>(subNodeList.count());
				for (int i = 0; i < subNodeList.count(); i++) {

					XmlNode subChild = subNodeList.get(i);

					FileInfo tmpFileInfo = new FileInfo();
					tmpFileInfo.mFileID = subChild.selectSingleNodeText("FILEID");

					XmlNode temp = subChild.selectSingleNode("FILENAME");
					if (temp != null && temp.getCDATA() != null && !temp.getCDATA().trim().equals("null")) {
						tmpFileInfo.mFileName = temp.getCDATA();
					}
					// File attachments here read their extension from EXT, while the other file
					// parsers in this package read FILEEXT.
					tmpFileInfo.mFileExt = subChild.selectSingleNodeText("EXT");
					tmpFileInfo.mFilePath = subChild.selectSingleNodeText("FILEPATH");

					subSubNodeList.add(tmpFileInfo);
				}

				friendInfo.mFILELIST = subSubNodeList;
			}
			// Assigned only after both attachment lists are built, so a partly filled object is
			// never published.
			msgInfo = friendInfo;

		}
		return isValid;
	}

}
