/*
 * Parses a FILELIST response into FileInfo entries, one for each child in document order, exposed
 * through getFileInfos(). The list is created fresh only when at least one child exists, so on a
 * new event with no entries it is null. Parsing runs inside a try block: an exception stops the
 * loop, prints the stack trace and leaves isValid true with whatever entries were already added.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.FileInfo;
import com.welmerex.kcool.util.Logger;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;

public class RspGetFileListEvent extends RspKCoolEvent {
	private ArrayList<FileInfo> mFileInfos;

	public RspGetFileListEvent() {
		super(ReqKCoolEvent.REQ_GET_FILELIST_EVENT);
	}

	public ArrayList<FileInfo> getFileInfos() {
		return mFileInfos;
	}

	public boolean parserResponse(String rspString) {
		XmlNode xmlTree = new XmlNode();
		isValid = xmlTree.loadXml(rspString);
		if (isValid) {
			try {
				XmlNode fileNode = xmlTree.selectSingleNode("FILELIST");
				if (fileNode != null) {
					XmlNodeList items = fileNode.selectChildNodes();
					if (items != null && items.count() > 0) {
						mFileInfos = new ArrayList<FileInfo>(items.count());
						for (int i = 0; i < items.count(); i++) {
							XmlNode child = items.get(i);
							FileInfo info = new FileInfo();
							info.mFileID = child.selectSingleNodeText("FILEID");

							XmlNode temp = child.selectSingleNode("FILENAME");
							if (temp != null && temp.getCDATA() != null
									&& !temp.getCDATA().trim().equals("null")) {
								// Taken only when CDATA exists and does not trim to the literal
								// "null"; otherwise mFileName keeps its default.
								info.mFileName = temp.getCDATA();
							}

							info.mFileExt = child.selectSingleNodeText("FILEEXT");
							info.mFilePath = child.selectSingleNodeText("FILEPATH");
							info.mFileCondensePath = child.selectSingleNodeText("FILECONDENSEPATH");

							info.mCreatedDate = child.selectSingleNodeText("CREATEDDATE");
							info.mLimit = child.selectSingleNodeText("LIMIT");
							mFileInfos.add(info);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			// Only a load failure logs the raw response; the other outcomes are silent.
			Logger.debugMessage("RspGetFileListEvent.parserResponse(): load XML error == "
					+ rspString);
		}

		return isValid;
	}
}
