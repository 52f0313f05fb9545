/*
 * Parses the reply to saving a reply on a friend-circle share comment. It reads the same tag
 * layout as RspSaveFriendShareCommentEvent: a comment id, a comment count and one CommentInfo per
 * COMMENTINFO child, each with a FileInfo list from its FILELIST. CDATA fields are kept only when
 * present and not the literal "null". The list remains null until parserResponse sees at least one
 * comment child.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.CommentInfo;
import com.welmerex.kcool.model.FileInfo;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;

public class RspSaveFriendShareCommentReplyEvent extends RspKCoolEvent {
    private boolean mIsSuccess;
    private String mDisID;
    /**
     * Null when COMMENTINFO is missing or empty; otherwise holds one entry per child, in order.
     */
    private ArrayList<CommentInfo> commentlist;
    /**
     * The count is kept as the reply's raw text.
     */
    private String mCommentCount;

    public RspSaveFriendShareCommentReplyEvent() {
        super(ReqKCoolEvent.REQ_saveFriendShareCommentReply_EVENT);
    }

    @Override
    public boolean parserResponse(String xml) {
        XmlNode xmlnode = new XmlNode();
        isValid = xmlnode.loadXml(xml);
        if (isValid) {
            mIsSuccess = "success"
                    .equalsIgnoreCase(xmlnode.selectSingleNodeText("RETURECODE"));
            // The top-level COMMENTID becomes mDisID, which getDisId returns.
            mDisID = xmlnode.selectSingleNodeText("COMMENTID");
            mCommentCount = xmlnode.selectSingleNodeText("COMMENTCOUNT");

            XmlNode commentXml = xmlnode.selectSingleNode("COMMENTINFO");
            XmlNodeList nodeList = commentXml != null ? commentXml.selectChildNodes() : null;
            // Both a missing COMMENTINFO node and one without children skip the loop, leaving
            // commentlist null.
            if (nodeList != null && nodeList.count() > 0) {
                commentlist = new ArrayList<CommentInfo>(nodeList.count());
                for (int i = 0; i < nodeList.count(); i++) {
                    XmlNode subChild = nodeList.get(i);
                    CommentInfo commentInfo = new CommentInfo();
                    commentInfo.mCommentID = subChild.selectSingleNodeText("COMMENTID");
                    commentInfo.mCommentDate = subChild
                            .selectSingleNodeText("COMMENTDATE");
                    XmlNode commentContent = subChild.selectSingleNode("COMMENTCONTENT");
                    // Content is kept only if the node and its CDATA exist and the trimmed CDATA
                    // is not "null". For example "null" leaves mCommentContent at its default.
                    if (commentContent != null && commentContent.getCDATA() != null
                            && !commentContent.getCDATA().trim()
                                    .equals("null")) {
                        commentInfo.mCommentContent = commentContent
                                .getCDATA();
                    }
                    // The variable is reused for CREATEDBY with identical checks.
                    commentContent = subChild.selectSingleNode("CREATEDBY");
                    if (commentContent != null && commentContent.getCDATA() != null
                            && !commentContent.getCDATA().trim()
                                    .equals("null")) {
                        commentInfo.mCreatedBy = commentContent
                                .getCDATA();
                    }
                    commentInfo.mUserFace = subChild.selectSingleNodeText("USERFACE");
                    commentInfo.mOriginalUserface = subChild
                            .selectSingleNodeText("ORIGINALUSERFACE");
                    commentInfo.mLimit = subChild.selectSingleNodeText("LIMIT");
                    XmlNode fileListXml = subChild.selectSingleNode("FILELIST");
                    XmlNodeList subNodeList2 = fileListXml.selectChildNodes();
                    // With no FILELIST children, mFileList is left at the CommentInfo default.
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
                            // The file name passes the same three checks before it is stored.
                            if (fileOrImgName != null && fileOrImgName.getCDATA() != null
                                    && !fileOrImgName.getCDATA().trim()
                                            .equals("null")) {
                                fileInfo.mFileName = fileOrImgName
                                        .getCDATA();
                            }
                            fileInfo.mFileExt = subChild2.selectSingleNodeText("EXT");
                            fileInfo.mFilePath = subChild2
                                    .selectSingleNodeText("FILEPATH");
                            fileInfo.mFileCondensePath = subChild2
                                    .selectSingleNodeText("FILECONDENSEPATH");
                            fileInfoList.add(fileInfo);
                        }
                        commentInfo.mFileList = fileInfoList;
                    }
                    // One CommentInfo per child is appended, whether or not any field was filled.
                    commentlist.add(commentInfo);
                }
            }
        }
        // True means only that the XML loaded; the save's outcome is isSuccess.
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
