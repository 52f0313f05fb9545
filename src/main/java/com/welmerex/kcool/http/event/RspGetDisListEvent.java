/*
 * Parses a DISCUSSIONLIST XML response into DisInfo entries, one for each FILE, DISCUSSION or TASK
 * child, and exposes them through getDisInfoList(). parserResponse loads the XML and sets the
 * inherited isValid flag from the load result. It then walks the children in document order, fills
 * a DisInfo for each recognised tag and appends it to the list created in the constructor. That
 * list is never cleared, so a second parserResponse call on the same event appends after the first
 * call's entries. Unrecognised tags are logged and skipped, and a document without DISCUSSIONLIST
 * still returns true with an unchanged list.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.DisInfo;
import com.welmerex.kcool.util.Logger;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;

public class RspGetDisListEvent extends RspKCoolEvent {

    /**
     * Created once in the constructor, so getDisInfoList() never returns null, even before parsing
     * or when the response has no entries.
     */
    private ArrayList<DisInfo> mDisInfos;

    public RspGetDisListEvent() {
        super(ReqKCoolEvent.REQ_GETDISLIST_EVENT);
        mDisInfos = new ArrayList<DisInfo>();
    }

    public ArrayList<DisInfo> getDisInfoList() {
        // Returns the live list rather than a copy, so a caller that changes it changes this
        // event's state.
        return mDisInfos;
    }

    /**
     * The return value is the XML load result alone: a well-formed document whose children are all
     * unknown, or that lacks DISCUSSIONLIST, still yields true.
     */
    public boolean parserResponse(String rspString) {

        XmlNode xmlTree = new XmlNode();
        isValid = xmlTree.loadXml(rspString);
        if (isValid) {

            XmlNode commentNode = xmlTree.selectSingleNode("DISCUSSIONLIST");

            if (commentNode != null) {

                XmlNodeList nl = commentNode.selectChildNodes();
                if (nl != null && nl.count() > 0) {
                    // Each child is matched by tag name ignoring case, so "file" and "FILE" both
                    // take the first branch.
                    for (int i = 0; i < nl.count(); i++) {
                        DisInfo disInfo = new DisInfo();
                        XmlNode n = nl.get(i);
                        String type = n.getName();
                        XmlNode temp = null;

                        if ("FILE".equalsIgnoreCase(type)) {
                            // FILE entries get type 3, DISCUSSION entries 1 and TASK entries 2,
                            // and their ids come from FILEID, DISID and TASKID respectively.
                            disInfo.mType = 3;

                            disInfo.mID = n.selectSingleNodeText("FILEID");

                            temp = n.selectSingleNode("FILENAME");
                            // The name is taken only when CDATA exists and, after trimming, is not
                            // the literal text "null"; a CDATA of " null " leaves mName at its
                            // default.
                            if (temp != null && temp.getCDATA() != null
                                    && !temp.getCDATA().trim().equals("null")) {
                                disInfo.mName = temp.getCDATA();
                            }

                            disInfo.mUserFace = n.selectSingleNodeText("USERFACE");
                            disInfo.mCommmentCount = n.selectSingleNodeText("COMMMENTCOUNT");
                            disInfo.mCreatedDate = n.selectSingleNodeText("CREATEDDATE");
                            // Keeps only the text before the first space, so a CREATEDDATE of "day
                            // time" gives mCreatedDate1 "day" while mCreatedDate keeps the whole
                            // string.
                            disInfo.mCreatedDate1 = n.selectSingleNodeText("CREATEDDATE").split(" ")[0];

                            temp = n.selectSingleNode("COMMMENTCONTENT");
                            if (temp != null && temp.getCDATA() != null
                                    && !temp.getCDATA().trim().equals("null")) {
                                disInfo.mCommentContent = temp.getCDATA();
                            }

                            temp = n.selectSingleNode("CREATEDBY");
                            if (temp != null && temp.getCDATA() != null
                                    && !temp.getCDATA().trim().equals("null")) {
                                disInfo.mCreatedBy = temp.getCDATA();
                            }

                            mDisInfos.add(disInfo);
                        } else if ("DISCUSSION".equalsIgnoreCase(type)) {

                            disInfo.mType = 1;

                            disInfo.mID = n.selectSingleNodeText("DISID");
                            // Set from the element text first and then overwritten by the CDATA
                            // below when that CDATA passes the "null" check, so the plain text
                            // stands only as a fallback.
                            disInfo.mName = n.selectSingleNodeText("DISSUBJECT");

                            temp = n.selectSingleNode("DISSUBJECT");
                            if (temp != null && temp.getCDATA() != null
                                    && !temp.getCDATA().trim().equals("null")) {
                                disInfo.mName = temp.getCDATA();
                            }

                            disInfo.mUserFace = n.selectSingleNodeText("USERFACE");
                            disInfo.mCommmentCount = n.selectSingleNodeText("COMMMENTCOUNT");
                            disInfo.mCreatedDate = n.selectSingleNodeText("CREATEDDATE");
                            disInfo.mCreatedDate1 = n.selectSingleNodeText("CREATEDDATE").split(" ")[0];

                            temp = n.selectSingleNode("COMMMENTCONTENT");
                            if (temp != null && temp.getCDATA() != null
                                    && !temp.getCDATA().trim().equals("null")) {
                                disInfo.mCommentContent = temp.getCDATA();
                            }

                            temp = n.selectSingleNode("CREATEDBY");
                            if (temp != null && temp.getCDATA() != null
                                    && !temp.getCDATA().trim().equals("null")) {
                                disInfo.mCreatedBy = temp.getCDATA();
                            }

                            // Only DISCUSSION entries read DISCONTENT into mContent; FILE and TASK
                            // entries leave it unset.
                            temp = n.selectSingleNode("DISCONTENT");
                            if (temp != null && temp.getCDATA() != null
                                    && !temp.getCDATA().trim().equals("null")) {
                                disInfo.mContent = temp.getCDATA();
                            }

                            mDisInfos.add(disInfo);
                        } else if ("TASK".equalsIgnoreCase(type)) {
                            disInfo.mType = 2;

                            disInfo.mID = n.selectSingleNodeText("TASKID");

                            temp = n.selectSingleNode("TASKNAME");
                            if (temp != null && temp.getCDATA() != null
                                    && !temp.getCDATA().trim().equals("null")) {
                                disInfo.mName = temp.getCDATA();
                            }

                            disInfo.mUserFace = n.selectSingleNodeText("USERFACE");
                            disInfo.mCommmentCount = n.selectSingleNodeText("COMMMENTCOUNT");
                            disInfo.mCreatedDate = n.selectSingleNodeText("CREATEDDATE");
                            disInfo.mCreatedDate1 = n.selectSingleNodeText("CREATEDDATE").split(" ")[0];

                            temp = n.selectSingleNode("COMMMENTCONTENT");
                            if (temp != null && temp.getCDATA() != null
                                    && !temp.getCDATA().trim().equals("null")) {
                                disInfo.mCommentContent = temp.getCDATA();
                            }

                            temp = n.selectSingleNode("CREATEDBY");
                            if (temp != null && temp.getCDATA() != null
                                    && !temp.getCDATA().trim().equals("null")) {
                                disInfo.mCreatedBy = temp.getCDATA();
                            }

                            mDisInfos.add(disInfo);
                        } else {
                            // Other tags add nothing to the list, so the list can grow by less
                            // than the child count.
                            Logger.debugMessage("RspGetDisListEvent.parserResponse(): Can NOT find node type === "
                                    + type);
                        }

                    }
                }
            }
        } else {
            // On a load failure the raw response is logged and the list is left as it was.
            Logger.debugMessage("RspGetDisListEvent.parserResponse(): load XML error == "
                    + rspString);
        }

        return isValid;

    }
}
