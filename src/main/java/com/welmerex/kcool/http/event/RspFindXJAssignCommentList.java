/*
 * Parses a comment list reply into XJTaskCommentListInfo records, one for each child of
 * COMMENTINFO. Each record carries its attached files and, optionally, its sub-comments. The
 * helper getFileList builds the file lists at both levels. It returns null instead of an empty
 * list when there is no FILELIST or it has no children. The raw reply is kept for getMsgXml.
 * Records append to a list created in the constructor, so parsing twice on one instance adds the
 * entries a second time.
 */
package com.welmerex.kcool.http.event;

import android.text.TextUtils;

import com.welmerex.kcool.model.CommentInfo;
import com.welmerex.kcool.model.FileInfo;
import com.welmerex.kcool.model.XJTaskCommentListInfo;
import com.welmerex.kcool.util.Logger;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;

public class RspFindXJAssignCommentList extends RspKCoolEvent{
	private ArrayList<XJTaskCommentListInfo> commentList;
	private String msgXml;
	public RspFindXJAssignCommentList()
	{
		super(ReqKCoolEvent.REQ_findXJAssignCommentList);
		this.commentList = new ArrayList<XJTaskCommentListInfo>();
	}
	
	public ArrayList<XJTaskCommentListInfo> getCommentInfos(){
		return this.commentList;
	}
	@Override
	public boolean parserResponse(String xml) {
		this.msgXml = xml;
		XmlNode root = new XmlNode();
		this.isValid = root.loadXml(xml);
		if(isValid)
		{
			XmlNode commentnodes = root.selectSingleNode("COMMENTINFO");
			if(commentnodes != null)
			{
				XmlNodeList commentlist = commentnodes.selectChildNodes();
				if(commentlist != null && commentlist.count() > 0)
				{
					for (int i = 0; i < commentlist.count(); i++) 
					{
						XJTaskCommentListInfo info = new XJTaskCommentListInfo();
						XmlNode child = commentlist.get(i);
						info.mCommentID = child.selectSingleNodeText("COMMENTID");
						info.SEQID = child.selectSingleNodeText("SEQID");
						info.mCommentDate = child.selectSingleNodeText("COMMENTDATE");
						XmlNode data = child.selectSingleNode("COMMENTCONTENT");
						if(data != null)
						{
							info.mCommentContent = data.getCDATA();
						}
						data = child.selectSingleNode("CREATEDBY");
						if(data != null)
						{
							info.mCreatedBy = data.getCDATA();
						}
						info.mUserFace = child.selectSingleNodeText("USERFACE");
						info.mLimit = child.selectSingleNodeText("LIMIT");
						// In this reply the grade comes from the XJGRADE element.
						info.xjGrade = child.selectSingleNodeText("XJGRADE");
						info.XJAUTH = child.selectSingleNodeText("XJAUTH");
						
						data = child.selectSingleNode("TASKNAME");
						if(data != null)
						{
							info.taskName = data.getCDATA();
						}
						
						info.impLevel = child.selectSingleNodeText("IMPLEVEL");
						// TextUtils.isEmpty treats both null and "" as empty, so a missing or
						// blank ZGSTATE becomes "0" and zgState is never null or empty. For
						// example, an absent element gives "0", while "2" stays "2".
						if(TextUtils.isEmpty(child.selectSingleNodeText("ZGSTATE")))
						{
							info.zgState = "0";
						}
						else
						{
							info.zgState = child.selectSingleNodeText("ZGSTATE");
						}
						
						
						info.PRAISED = child.selectSingleNodeText("PRAISED");
						info.PRAISEDCOUNT = child.selectSingleNodeText("PRAISEDCOUNT");
						
						// Null when the comment has no FILELIST or the list has no children.
						info.mFileList = getFileList(child.selectSingleNode("FILELIST"));
						XmlNode subCommentInfo = child.selectSingleNode("SUBCOMMENTLIST");
						
						// subCommentList stays null when SUBCOMMENTLIST is absent, but becomes an
						// empty list when the element exists with no children, so readers must
						// handle both cases.
						if(subCommentInfo != null)
						{
							XmlNodeList subConmentList = subCommentInfo.selectChildNodes();
							if(subConmentList != null)
							{
								info.subCommentList = new ArrayList<CommentInfo>();
								for (int j = 0; j < subConmentList.count(); j++) 
								{
									CommentInfo commentInfo = new CommentInfo();
									XmlNode subChild = subConmentList.get(j);
									commentInfo.mCommentID = subChild.selectSingleNodeText("SUBCOMMENTID");
									commentInfo.mCommentDate = subChild.selectSingleNodeText("SUBCOMMENTDATE");
									// Reuses the data variable from the outer record. Each lookup
									// overwrites it before it is read, so no value carries over
									// from one field to the next.
									data = subChild.selectSingleNode("SUBCOMMENTCONTENT");
									if(data != null)
									{
										commentInfo.mCommentContent = data.getCDATA();
									}
									data = subChild.selectSingleNode("SUBCREATEDBY");
									if(data != null)
									{
										commentInfo.mCreatedBy = data.getCDATA();
									}
									commentInfo.mUserFace = subChild.selectSingleNodeText("USERFACE");
									commentInfo.mFileList = getFileList(subChild.selectSingleNode("FILELIST"));
									info.subCommentList.add(commentInfo);
								}
							}
						}
						
						this.commentList.add(info);
					}
				}
			}
		}
		else 
		{
			// The full reply is logged so the log shows the text that failed to load.
			Logger.debugMessage("RspGetDisCommentEvent.parserResponse(): load XML error == " + xml);
		}
		return this.isValid;
	}
	
	/**
	 * Makes one FileInfo for each child of fileNodes, in document order. The file name comes from
	 * CDATA and the other fields are plain text. Returns null for a null node or one with no
	 * children, and returns a non-empty list otherwise.
	 */
	private ArrayList<FileInfo> getFileList(XmlNode fileNodes)
	{
		if(fileNodes != null)
		{
			XmlNodeList fileList = fileNodes.selectChildNodes();
			if(fileList != null && fileList.count() > 0)
			{
				ArrayList<FileInfo> list = new ArrayList<FileInfo>();
				for (int i = 0; i < fileList.count(); i++) 
				{
					XmlNode filenode = fileList.get(i);
					FileInfo fileInfo = new FileInfo();
					
					fileInfo.mFileID = filenode.selectSingleNodeText("FILEID");
					XmlNode cdata = filenode.selectSingleNode("FILENAME");
					if(cdata != null)
					{
						fileInfo.mFileName = cdata.getCDATA();
					}
					
					fileInfo.mFileExt = filenode.selectSingleNodeText("FILEEXT");
					fileInfo.mFilePath = filenode.selectSingleNodeText("FILEPATH");
					fileInfo.mFileCondensePath = filenode.selectSingleNodeText("FILECONDENSEPATH");
					
					list.add(fileInfo);
				}
				return list;
			}
			else 
			{
				return null;
			}
		}
		else 
		{
			return null;
		}
		
	}

	public String getMsgXml()
	{
		return this.msgXml;
	}
}
