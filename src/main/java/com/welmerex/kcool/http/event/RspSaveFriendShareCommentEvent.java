/*
 * Parses the reply to saving a friend-circle share comment into a comment id, a comment count and
 * a list of CommentInfo, one per child of COMMENTINFO. Each entry gets its own FileInfo list,
 * built from that child's FILELIST. Content, author and file name come from CDATA and are skipped
 * when absent or reading "null". Other fields come straight from tag text. Read the getters only
 * after parserResponse; the list stays null when there are no comment children.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.CommentInfo;
import com.welmerex.kcool.model.FileInfo;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;

/**
 * 功能描述：保存好友圈产品分享评论
 * 
 */
public class RspSaveFriendShareCommentEvent extends RspKCoolEvent {
    private boolean mIsSuccess;
    private String mDisID;
    /**
     * Null until parserResponse finds at least one child under COMMENTINFO, so this class never
     * exposes an empty list.
     */
    private ArrayList<CommentInfo> commentlist;
    /**
     * Kept as the reply's text, not converted to a number.
     */
    private String mCommentCount;

    public RspSaveFriendShareCommentEvent() {
        super(ReqKCoolEvent.REQ_saveFriendShareComment_EVENT);
    }

    @Override
    public boolean parserResponse(String xml) {
        XmlNode xmlnode = new XmlNode();
        isValid = xmlnode.loadXml(xml);
        if (isValid) {
            mIsSuccess = "success".equalsIgnoreCase(xmlnode
                    .selectSingleNodeText("RETURECODE"));
            // The top-level COMMENTID goes into mDisID, which getDisId returns.
            mDisID = xmlnode.selectSingleNodeText("COMMENTID");
            mCommentCount = xmlnode.selectSingleNodeText("COMMENTCOUNT");

            XmlNode commentXml = xmlnode.selectSingleNode("COMMENTINFO");
            XmlNodeList nodeList = commentXml == null ? null : commentXml.selectChildNodes();
            // A missing COMMENTINFO and one with no children both leave commentlist null.
            if (nodeList != null && nodeList.count() > 0) {
                // Sized to the child count, since each child adds exactly one entry.
                commentlist = new ArrayList<CommentInfo>(nodeList.count());
                for (int i = 0; i < nodeList.count(); i++) {
                    XmlNode subChild = nodeList.get(i);
                    CommentInfo commentInfo = new CommentInfo();
                    commentInfo.mCommentID = subChild
                            .selectSingleNodeText("COMMENTID");
                    commentInfo.mCommentDate = subChild
                            .selectSingleNodeText("COMMENTDATE");
                    XmlNode commentContent = subChild
                            .selectSingleNode("COMMENTCONTENT");
                    // Three checks: the node exists, its CDATA exists, and the CDATA is not the
                    // literal text "null" after trimming. For example " null " is rejected, and
                    // mCommentContent keeps its default.
                    if (commentContent != null
                            && commentContent.getCDATA() != null
                            && !commentContent.getCDATA().trim()
                                    .equals("null")) {
                        commentInfo.mCommentContent = commentContent.getCDATA();
                    }
                    // The same variable is reused for the CREATEDBY node, under the same three
                    // checks.
                    commentContent = subChild.selectSingleNode("CREATEDBY");
                    if (commentContent != null
                            && commentContent.getCDATA() != null
                            && !commentContent.getCDATA().trim()
                                    .equals("null")) {
                        commentInfo.mCreatedBy = commentContent.getCDATA();
                    }
                    commentInfo.mUserFace = subChild
                            .selectSingleNodeText("USERFACE");
                    commentInfo.mOriginalUserface = subChild
                            .selectSingleNodeText("ORIGINALUSERFACE");
                    commentInfo.mLimit = subChild
                            .selectSingleNodeText("LIMIT");
                    XmlNode fileListXml = subChild.selectSingleNode("FILELIST");
                    XmlNodeList subNodeList2 = fileListXml.selectChildNodes();
                    // A FILELIST with no children leaves mFileList at the CommentInfo default
                    // instead of an empty list.
                    if (subNodeList2 != null && subNodeList2.count() > 0) {
                        ArrayList<FileInfo> fileInfoList = new ArrayList<FileInfo>(
                                subNodeList2.count());
                        for (int j = 0; j < subNodeList2.count(); j++) {
                            XmlNode subChild2 = subNodeList2.get(j);
                            FileInfo fileInfo = new FileInfo();
                            fileInfo.mFileID = subChild2
                                    .selectSingleNodeText("FILEID");
                            XmlNode fileOrImgName = subChild2
                                    .selectSingleNode("FILENAME");
                            // The file name gets the same node, CDATA and literal "null" checks as
                            // the comment text.
                            if (fileOrImgName != null
                                    && fileOrImgName.getCDATA() != null
                                    && !fileOrImgName.getCDATA().trim()
                                            .equals("null")) {
                                fileInfo.mFileName = fileOrImgName.getCDATA();
                            }
                            fileInfo.mFileExt = subChild2
                                    .selectSingleNodeText("EXT");
                            fileInfo.mFilePath = subChild2
                                    .selectSingleNodeText("FILEPATH");
                            fileInfo.mFileCondensePath = subChild2
                                    .selectSingleNodeText("FILECONDENSEPATH");
                            // File entries keep the order of the FILELIST children.
                            fileInfoList.add(fileInfo);
                        }
                        commentInfo.mFileList = fileInfoList;
                    }
                    // Every child is added, even one whose fields all fell back to defaults.
                    commentlist.add(commentInfo);
                }
            }
        }
        // Returns whether the XML loaded; the save's outcome is isSuccess.
        return isValid;
    }

    public String getDisId() {
        return mDisID;
    }

    public boolean isSuccess() {
        return mIsSuccess;
    }

    public ArrayList<CommentInfo> getCommentList() {
        return commentlist;
    }

    public String getCommentCount() {
        return mCommentCount;
    }
}
