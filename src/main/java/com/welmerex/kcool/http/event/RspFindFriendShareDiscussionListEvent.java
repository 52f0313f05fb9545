/*
 * Turns the XML reply to a find-friend-share-discussion-list request into FriendMsgInfo records.
 * parserResponse keeps the raw text and loads it into an XmlNode. It then reads the UNREADCOUNT
 * total and walks each DISCUSSIONLIST child, filling a FriendMsgInfo with its plain fields plus
 * nested image, file and comment lists. The getters only report what parserResponse set, so they
 * must be read after it. Before that call, or when the reply has no discussions, getMsgList gives
 * null; getUnReadMsgCount gives 0 before that call or when UNREADCOUNT is absent or empty.
 */
package com.welmerex.kcool.http.event;

import android.text.TextUtils;

import com.welmerex.kcool.model.CommentInfo;
import com.welmerex.kcool.model.FileInfo;
import com.welmerex.kcool.model.FriendMsgInfo;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;

public class RspFindFriendShareDiscussionListEvent extends RspKCoolEvent
{
	/**
	 * Created only when DISCUSSIONLIST has at least one child, so callers must allow for null.
	 */
	private ArrayList<FriendMsgInfo> msgList;
	/**
	 * Raw reply text, kept even when it fails to load as XML.
	 */
	private String msgXml;
	private int unReadMsgCount;

	public RspFindFriendShareDiscussionListEvent()
    {
        super(ReqKCoolEvent.REQ_findFriendShareDiscussionList_EVENT);
    }

    @Override
    public boolean parserResponse(String xml)
    {
        XmlNode xmlNode = new XmlNode();
        // Stored before loading, so getMsgXml also returns text that loadXml rejects.
        msgXml = xml;
        // isValid is the inherited flag; when loading fails nothing else is read, and the method
        // returns false with msgList untouched.
        isValid = xmlNode.loadXml(xml);
        if (isValid)
        {
            XmlNode listNode = xmlNode.selectSingleNode("DISCUSSIONLIST");
            XmlNodeList nodeList = listNode != null ? listNode.selectChildNodes() : null;
            String unReadMsgCountStr = xmlNode.selectSingleNodeText("UNREADCOUNT");
            if(!TextUtils.isEmpty(unReadMsgCountStr))
            {
                // Integer.valueOf parses plain decimal text, so "12" gives 12. Text that is not a
                // whole number in int range, such as " 12", "3a" or "2147483648", makes it throw
                // NumberFormatException out of parserResponse.
                unReadMsgCount = Integer.valueOf(unReadMsgCountStr);
            }
            if (nodeList != null && nodeList.count() > 0)
            {
                // Sized to the child count; one FriendMsgInfo is appended per child, in document
                // order.
                msgList = new ArrayList<FriendMsgInfo>(nodeList.count());
                int len = nodeList.count();
                for (int i = 0; i < len; i++)
                {
                    XmlNode child = nodeList.get(i);
                    FriendMsgInfo info = new FriendMsgInfo();
                    info.mDISCUSSIONID = child.selectSingleNodeText("DISCUSSIONID");
                    info.mUSERFACE = child.selectSingleNodeText("USERFACE");
                    info.mUSERNAME = child.selectSingleNodeText("USERNAME");
                    info.mTYPE = child.selectSingleNodeText("TYPE");
                    info.mTIME = child.selectSingleNodeText("TIME");
                    // A CDATA field takes a value only if the element exists, has CDATA, and the
                    // trimmed text is not the word "null". A body of " null " is skipped while
                    // "nullable" is kept, and a skipped field keeps FriendMsgInfo's own initial
                    // value.
                    XmlNode cdata = child.selectSingleNode("DISCUSSIONCONTENT");
                    if(cdata != null && cdata.getCDATA() != null && !cdata.getCDATA().trim().equals("null"))
                    {
                        info.mDISCUSSIONCONTENT = cdata.getCDATA();
                    }
                    info.mPRAISED = child.selectSingleNodeText("PRAISED");
                    info.mPRAISEDCOUNT = child.selectSingleNodeText("PRAISEDCOUNT");
                    info.mPRAISEDNAMES = child.selectSingleNodeText("PRAISEDNAMES");
                    info.mSHARETYPE = child.selectSingleNodeText("SHARETYPE");
                    info.mSHARESOUREID = child.selectSingleNodeText("SHARESOUREID");
                    // cdata is reused for each CDATA element, so every check reads the node just
                    // selected, never an earlier one.
                    cdata = child.selectSingleNode("SHARETITLE");
                    if(cdata != null && cdata.getCDATA() != null && !cdata.getCDATA().trim().equals("null"))
                    {
                        info.mSHARETITLE = cdata.getCDATA();
                    }
                    info.mSHAREINFO = child.selectSingleNodeText("SHAREINFO");
                    info.mIMAGECOUNT = child.selectSingleNodeText("IMAGECOUNT");
                    info.mFILECOUNT = child.selectSingleNodeText("FILECOUNT");
                    info.mCOMMENTCOUNT = child.selectSingleNodeText("COMMENTCOUNT");
                    // IMAGECOUNT, FILECOUNT and COMMENTCOUNT are copied as text and not checked
                    // against the lengths of the lists parsed below.
                    info.REPLYTYPE = child.selectSingleNodeText("REPLYTYPE");
                    // A missing IMAGELIST, FILELIST or COMMENTLIST counts as an empty one.
                    cdata = child.selectSingleNode("IMAGELIST");
                    XmlNodeList subNodeList1 = cdata != null ? cdata.selectChildNodes() : null;
                    // 解析图片列表
                    if (subNodeList1 != null && subNodeList1.count() > 0)
                    {
                        ArrayList<FileInfo> imgInfoList = new ArrayList<FileInfo>(subNodeList1.count());
                        int len2 = subNodeList1.count();
                        for (int j = 0; j < len2; j++)
                        {
                            XmlNode subChild1 = subNodeList1.get(j);
                            FileInfo imgInfo = new FileInfo();
                            // IMGID, CONDENSEPATH and ORIGINALPATH map onto FileInfo's id,
                            // condensed path and path; IMGNAME follows the same "null" rule as the
                            // other CDATA fields.
                            imgInfo.mFileID = subChild1.selectSingleNodeText("IMGID");
                            cdata = subChild1.selectSingleNode("IMGNAME");
                            if(cdata != null && cdata.getCDATA() != null && !cdata.getCDATA().trim().equals("null"))
                            {
                                imgInfo.mFileName = cdata.getCDATA();
                            }
                            imgInfo.mFileCondensePath = subChild1.selectSingleNodeText("CONDENSEPATH");
                            imgInfo.mFilePath = subChild1.selectSingleNodeText("ORIGINALPATH");
                            imgInfoList.add(imgInfo);
                        }
                        // Set only when IMAGELIST has children, so an empty or absent list leaves
                        // mIMAGELIST at its initial value rather than an empty ArrayList; the same
                        // holds for mFILELIST and mCOMMENTLIST below.
                        info.mIMAGELIST = imgInfoList;
                    }
                    cdata = child.selectSingleNode("FILELIST");
                    XmlNodeList subNodeList2 = cdata != null ? cdata.selectChildNodes() : null;
                    // 解析文件列表
                    if (subNodeList2 != null && subNodeList2.count() > 0)
                    {
                        ArrayList<FileInfo> fileInfoList = new ArrayList<FileInfo>(subNodeList2.count());
                        int len2 = subNodeList2.count();
                        for (int j = 0; j < len2; j++)
                        {
                            XmlNode subChild2 = subNodeList2.get(j);
                            FileInfo fileInfo = new FileInfo();
                            fileInfo.mFileID = subChild2.selectSingleNodeText("FILEID");
                            // FILENAME follows the same CDATA rule; EXT and FILEPATH are copied as
                            // text.
                            XmlNode data = subChild2.selectSingleNode("FILENAME");
                            if(data != null && data.getCDATA() != null && !data.getCDATA().trim().equals("null"))
                            {
                                fileInfo.mFileName = data.getCDATA();
                            }
                            fileInfo.mFileExt = subChild2.selectSingleNodeText("EXT");
                            fileInfo.mFilePath = subChild2.selectSingleNodeText("FILEPATH");
                            fileInfoList.add(fileInfo);
                        }
                        info.mFILELIST = fileInfoList;
                    }
                    cdata = child.selectSingleNode("COMMENTLIST");
                    XmlNodeList subNodeList3 = cdata != null ? cdata.selectChildNodes() : null;
                    // 解析评论列表
                    if (subNodeList3 != null && subNodeList3.count() > 0)
                    {
                        ArrayList<CommentInfo> commentInfoList = new ArrayList<CommentInfo>(subNodeList3.count());
                        int len2 = subNodeList3.count();
                        for (int j = 0; j < len2; j++)
                        {
                            XmlNode subChild3 = subNodeList3.get(j);
                            CommentInfo commentInfo = new CommentInfo();
                            commentInfo.mCommentID = subChild3.selectSingleNodeText("COMMENTID");
                            // The comment author comes from the comment entry's own USERNAME
                            // element, not the discussion's.
                            commentInfo.mCreatedBy = subChild3.selectSingleNodeText("USERNAME");
                            cdata = subChild3.selectSingleNode("COMMENTCONTENT");
                            if(cdata != null && cdata.getCDATA() != null && !cdata.getCDATA().trim().equals("null"))
                            {
                                commentInfo.mCommentContent = cdata.getCDATA();
                            }
                            commentInfoList.add(commentInfo);
                        }
                        info.mCOMMENTLIST = commentInfoList;
                    }
                    // Added only after all three nested lists are handled, so each record is
                    // complete when it joins msgList.
                    msgList.add(info);
                }
            }
        }
        // True means the XML loaded, not that any discussion was found.
        return isValid;
    }

    public ArrayList<FriendMsgInfo> getMsgList()
    {
        // Returns the list object parserResponse built, so changes a caller makes show in later
        // reads.
        return msgList;
    }
    
    public String getMsgXml()
    {
        return msgXml;
    }

    public int getUnReadMsgCount()
    {
        return unReadMsgCount;
    }
}
