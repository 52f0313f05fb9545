/*
 * Parses the comments of one discussion. Each COMMENTINFO child becomes a CommentInfo with date,
 * content, author, face paths and limit, plus any FILELIST entries as FileInfo records. The list
 * is built locally and stored in the field only when the loop finishes, so getMsgList returns null
 * until a reply with at least one comment parses.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.CommentInfo;
import com.welmerex.kcool.model.FileInfo;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;

public class RspFindCommentListByDiscussionIdEvent extends RspKCoolEvent
{
	/**
	 * Null until a reply with a non-empty COMMENTINFO has been parsed.
	 */
	private ArrayList<CommentInfo>   commentInfo;

	public RspFindCommentListByDiscussionIdEvent()
	{		
		super(ReqKCoolEvent.REQ_findCommentListByDiscussionId_EVENT);
	}

	@Override
	public boolean parserResponse(String xml) {
		XmlNode xmlNode = new XmlNode();
        isValid = xmlNode.loadXml(xml);
        if (isValid)
		{
			XmlNode node = xmlNode.selectSingleNode("COMMENTINFO");
			
			XmlNodeList nodeList = node.selectChildNodes();
			if (nodeList != null && nodeList.count() > 0)
			{
				// Assigned to the field only after every child is read, so a failure partway
				// leaves the previous value in place.
				ArrayList<CommentInfo> commentInfoList = new ArrayList<CommentInfo>(nodeList.count());
				
				for (int i = 0; i < nodeList.count(); i++)
				{
					XmlNode subChild = nodeList.get(i);
					CommentInfo commentInfo = new CommentInfo();
					commentInfo.mCommentID = subChild.selectSingleNodeText("COMMENTID");
					commentInfo.mCommentDate = subChild.selectSingleNodeText("COMMENTDATE");
					// Content and author are read as CDATA, while the other fields are read as
					// plain text.
					commentInfo.mCommentContent = subChild.selectSingleNode("COMMENTCONTENT").getCDATA();
					commentInfo.mCreatedBy = subChild.selectSingleNode("CREATEDBY").getCDATA();
					commentInfo.mUserFace = subChild.selectSingleNodeText("USERFACE");
					commentInfo.mOriginalUserface = subChild.selectSingleNodeText("ORIGINALUSERFACE");
					commentInfo.mLimit = subChild.selectSingleNodeText("LIMIT");
					
					XmlNode subNode = subChild.selectSingleNode("FILELIST");
					XmlNodeList subNodeList2 = subNode.selectChildNodes();
					if (subNodeList2 != null && subNodeList2.count() > 0)
					{
						ArrayList<FileInfo> fileInfoList = new ArrayList<FileInfo>(subNodeList2.count());
						for (int j = 0; j < subNodeList2.count(); j++)
						{
							XmlNode subChild2 = subNodeList2.get(j);
							FileInfo fileInfo = new FileInfo();
							fileInfo.mFileID = subChild2.selectSingleNodeText("FILEID");
							XmlNode data = subChild2.selectSingleNode("FILENAME");
							// The file name is left unset when FILENAME is absent or its trimmed
							// CDATA is the literal "null".
							if ((data != null) && (data.getCDATA() != null) && !data.getCDATA().trim().equals("null"))
							{
								fileInfo.mFileName = data.getCDATA();
							}
							fileInfo.mFileExt = subChild2.selectSingleNodeText("EXT");
							fileInfo.mFilePath = subChild2.selectSingleNodeText("FILEPATH");
							fileInfo.mFileCondensePath = subChild2.selectSingleNodeText("FILECONDENSEPATH");
							fileInfoList.add(fileInfo);
						}
						// mFileList is set only when FILELIST has at least one child.
						commentInfo.mFileList = fileInfoList;
					}
					commentInfoList.add(commentInfo);
				}
				this.commentInfo = commentInfoList;
			}
		}
		return isValid;
	}

	public ArrayList<CommentInfo> getMsgList() {
		return commentInfo;
	}
	
}
