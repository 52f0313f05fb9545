/*
 * Turns a comment-list XML reply into CommentInfo objects, one per child of COMMENTINFO. Each
 * object carries its praise details and its nested replies. The raw reply is also kept for getMsg.
 * Replies become child CommentInfo objects that inherit the knowledge id and discussion id of
 * their top-level comment, so callers can group a thread. The list is only replaced when at least
 * one comment child exists, so an empty reply keeps the previous contents.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.CommentInfo;
import com.welmerex.kcool.util.Logger;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;

public class RspGetKnoCommentListEvent extends RspKCoolEvent
{
    /**
     * Starts empty rather than null, so getmCommentInfos never returns null even if parsing finds
     * nothing.
     */
    private ArrayList<CommentInfo> mCommentInfos = new ArrayList<CommentInfo>();
    private String msg;

    public RspGetKnoCommentListEvent()
    {
        super(ReqKCoolEvent.REQ_GETKNOCOMMENTLIST_EVENT);
    }

    @Override
    public boolean parserResponse(String msgXml)
    {
        msg = msgXml;
        XmlNode doc = new XmlNode();
        isValid = doc.loadXml(msgXml);
        if (isValid)
        {
            XmlNode comcommentInfo = doc.selectSingleNode("COMMENTINFO");
            if (comcommentInfo != null)
            {
                XmlNodeList comlist = comcommentInfo.selectChildNodes();
                if (comlist != null && comlist.count() > 0)
                {
                    // A fresh list sized to the child count replaces any earlier result.
                    mCommentInfos = new ArrayList<CommentInfo>(comlist.count());

                    // Every child of COMMENTINFO is treated as a comment, whatever its tag.
                    for (int i = 0; i < comlist.count(); i++)
                    {
                        XmlNode Comment = comlist.get(i);
                        CommentInfo commentinfo = new CommentInfo();
                        commentinfo.mCommentID = Comment.selectSingleNodeText("COMMENTID");
                        commentinfo.mKnoId = Comment.selectSingleNodeText("KNOID");
                        XmlNode xmlcontent = Comment.selectSingleNode("COMMENTDETAIL");
                        // Detail text is only set when the CDATA exists and its trimmed value
                        // isn't the literal "null". Otherwise the field keeps its default.
                        if ((xmlcontent != null) && (xmlcontent.getCDATA() != null)
                                && !xmlcontent.getCDATA().trim().equals("null"))
                        {
                            commentinfo.mCommentContent = xmlcontent.getCDATA();
                        }
                        commentinfo.mDISCUSSIONID =  Comment.selectSingleNodeText("");

                        commentinfo.mCommentDate = Comment.selectSingleNodeText("COMMENTDATE");

                        XmlNode xmlCreatedBy = Comment.selectSingleNode("CREATEDBY"); //parse createdBy
                        if ((xmlCreatedBy != null) && (xmlCreatedBy.getCDATA() != null)
                                && !xmlCreatedBy.getCDATA().trim().equals("null"))
                        {
                            commentinfo.mCreatedBy = xmlCreatedBy.getCDATA();
                        }

                        commentinfo.mUserId = Comment.selectSingleNodeText("USERID");

                        commentinfo.mUserFace = Comment.selectSingleNodeText("USERFACE");
                        commentinfo.mOriginalUserface = Comment.selectSingleNodeText("ORIGINALUSERFACE");

                        // Case-insensitive match. An OPERATETYPE of "plus" gives PRAISED "N", and
                        // any other value, including a missing one, gives "Y".
                        if("plus".equalsIgnoreCase(Comment.selectSingleNodeText("OPERATETYPE")))
                        {
                            commentinfo.PRAISED = "N";
                        }else {
                            commentinfo.PRAISED = "Y";
                        }

                        commentinfo.PRAISEDCOUNT = Comment.selectSingleNodeText("PRISECOUNT");
                        XmlNode USERNAMES = Comment.selectSingleNode("USERNAMES");
                        if(USERNAMES != null){
                            XmlNodeList USERList = USERNAMES.selectChildNodes("USER");
                            if(USERList!= null){
                                // Names are joined with a full-width comma between entries and
                                // none after the last; for example A, B, C gives "A，B，C". IDs go
                                // into PRAISEDNAMESIDLIST in the same order, so index k in both
                                // refers to one user.
                                commentinfo.mPRAISEDNAMES= "";
                                commentinfo.PRAISEDNAMESIDLIST = new ArrayList<String>();
                                for(int k = 0; k < USERList.count(); k ++){
                                    XmlNode USER = USERList.get(k);
                                    String temp=USER.selectSingleNodeText("NAME");
                                    if( k==USERList.count()-1){
                                        commentinfo.mPRAISEDNAMES = commentinfo.mPRAISEDNAMES + temp;
                                    }else{
                                        commentinfo.mPRAISEDNAMES = commentinfo.mPRAISEDNAMES + temp+"，";
                                    }

                                    String tempid=USER.selectSingleNodeText("ID");
                                    commentinfo.PRAISEDNAMESIDLIST.add(tempid);
                                }
                            }

                        }
                        // The discussion id always ends up equal to the top-level comment id,
                        // replacing the value assigned earlier. Replies copy it so they group
                        // under this comment.
                        commentinfo.mDISCUSSIONID = commentinfo.mCommentID;
                        XmlNode REPLYS = Comment.selectSingleNode("REPLYS");
                        if(REPLYS != null){
                            XmlNodeList REPLYSCOMMENTList = REPLYS.selectChildNodes("REPLYSCOMMENT");

                            // Created whenever REPLYS exists, so a present-but-empty REPLYS yields
                            // an empty list while a missing one leaves the field untouched.
                            commentinfo.mCOMMENTLIST = new ArrayList<CommentInfo>();
                            if(REPLYSCOMMENTList!= null){
                                for(int j = 0; j < REPLYSCOMMENTList.count(); j ++){
                                    XmlNode sonComment = REPLYSCOMMENTList.get(j);
                                    CommentInfo soncominfo = new CommentInfo();
                                    soncominfo.mCommentID = sonComment.selectSingleNodeText("COMMENTID");

                                    // Reply content is taken from COMENTCONTENT CDATA without the
                                    // "null" text filter used for top-level comments.
                                    xmlcontent = sonComment.selectSingleNode("COMENTCONTENT");
                                    if(xmlcontent != null){
                                        soncominfo.mCommentContent = xmlcontent.getCDATA();
                                    }
                                    String temp=sonComment.selectSingleNodeText("USERNAME");
                                    soncominfo.mCreatedBy= temp;
                                    soncominfo.mUserId = sonComment.selectSingleNodeText("USERID");
                                    // Replies carry no knowledge or discussion id of their own;
                                    // both come from the parent comment.
                                    soncominfo.mKnoId = commentinfo.mKnoId;
                                    soncominfo.mDISCUSSIONID = commentinfo.mDISCUSSIONID;

                                    soncominfo.RUSERID = sonComment.selectSingleNodeText("RUSERID");
                                    soncominfo.RUSERNAME = sonComment.selectSingleNodeText("RUSERNAME");
                                    commentinfo.mCOMMENTLIST.add(soncominfo);
                                }
                            }
                        }

                        mCommentInfos.add(commentinfo);
                    }
                }
            }
        }
        else
        {
            // On a load failure the previous list is kept and the raw XML is logged.
            Logger.debugMessage("RspGetKnoCommentListEvent.parserResponse(): load XML error == " + msgXml);
        }
        return isValid;
    }

    public ArrayList<CommentInfo> getmCommentInfos()
    {
        return mCommentInfos;
    }

    public String getMsg() {
        return msg;
    }
}
