/*
 * Parses a task comment list reply into XJTaskCommentListInfo records, one for each child of
 * COMMENTINFO. Each record has its files and optional sub-comments. Compared with the assign
 * comment parser, it also reads admin, problem and assignee fields, takes the grade from GRADE,
 * and gives sub-comments a limit. getFileList returns null when there are no files, and records
 * append to the constructor's list across parses. The raw reply is kept for getMsgXml.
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

public class RspFindXJTaskCommentListEvent extends RspKCoolEvent{
	private ArrayList<XJTaskCommentListInfo> commentList;
	private String msgXml;
	public RspFindXJTaskCommentListEvent()
	{
		super(ReqKCoolEvent.REQ_findXJTaskCommentList_EVENT);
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
						// The grade element here is named GRADE, not XJGRADE.
						info.xjGrade = child.selectSingleNodeText("GRADE");
						info.XJAUTH = child.selectSingleNodeText("XJAUTH");
						// The admin, problem and assignee values are stored as raw text. Assignee
						// id and name lists are not split here.
						info.ISADMIN = child.selectSingleNodeText("ISADMIN");
						info.ISPROBLEM = child.selectSingleNodeText("ISPROBLEM");
						info.ASSIGNUSERIDS = child.selectSingleNodeText("ASSIGNUSERIDS");
						info.ASSIGNUSERNAMES = child.selectSingleNodeText("ASSIGNUSERNAMES");
						
						
						data = child.selectSingleNode("TASKNAME");
						if(data != null)
						{
							info.taskName = data.getCDATA();
						}
						
						info.impLevel = child.selectSingleNodeText("IMPLEVEL");
						// A null or empty ZGSTATE becomes "0", so an absent element gives "0" and
						// a value such as "1" is kept as is.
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
						
						// Null when there is no FILELIST or it has no children.
						info.mFileList = getFileList(child.selectSingleNode("FILELIST"));
						XmlNode subCommentInfo = child.selectSingleNode("SUBCOMMENTLIST");
						
						// No SUBCOMMENTLIST leaves subCommentList null, while an empty one gives
						// an empty list, so both cases need handling by readers.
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
									// Sub-comments in this reply carry their own limit, read from
									// SUBLIMIT.
									commentInfo.mLimit = subChild.selectSingleNodeText("SUBLIMIT");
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
			// The whole reply text is logged when it fails to load.
			Logger.debugMessage("RspGetDisCommentEvent.parserResponse(): load XML error == " + xml);
		}
		return this.isValid;
	}
	
	/**
	 * Builds FileInfo entries from the children of fileNodes, in order, with the name taken from
	 * CDATA. It yields null rather than an empty list when the node is null or childless, so
	 * callers see null for "no files".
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
