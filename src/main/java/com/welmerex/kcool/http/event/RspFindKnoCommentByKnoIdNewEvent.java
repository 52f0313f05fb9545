/*
 * Parses a knowledge item's comment list. The status code and description come from the root, and
 * COMMENTINFO supplies the item ID, the comment count and the comment entries themselves. Each
 * entry becomes a CommentInfo with an ID, detail text, date, author, user ID and user face. The
 * count is kept as the text sent in the response and is not derived from the parsed entries.
 * mComments stays null unless COMMENTINFO has more than two children.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.model.CommentInfo;
import com.welmerex.kcool.util.xml.XmlNode;
import com.welmerex.kcool.util.xml.XmlNodeList;

import java.util.ArrayList;

/*******************************************************************************
 *        Module:RspFindKnoCommentByKnoIdNewEvent.java 
 *        Description: 响应查询知识评论
 *
 ******************************************************************************/
public class RspFindKnoCommentByKnoIdNewEvent extends RspKCoolEvent {

    /**
     * 返回码
     */
    private String returnCode;

    /**
     * 返回信息描述
     */
    private String returnDesc;

    /**
     * 知识ID
     */
    private String mKnoId;

    /**
     * 评论数
     */
    private String mCommentCount;
    
    private ArrayList<CommentInfo> mComments;

    public RspFindKnoCommentByKnoIdNewEvent() {
        super(ReqKCoolEvent.REQ_findKnoCommentByKnoIdNew_EVENT);
    }

    @Override
    public boolean parserResponse(String xml) {
        XmlNode xmlNode = new XmlNode();
        isValid = xmlNode.loadXml(xml);
        if (isValid) {
            returnCode = xmlNode.selectSingleNodeText("RETURECODE");
            returnDesc = xmlNode.selectSingleNodeText("RETUREDESC");
            XmlNode node = xmlNode.selectSingleNode("COMMENTINFO");
            if (node != null) {
            	// KNOID and COMMENTCOUNT are read by name, independent of the positional loop
            	// below.
            	this.mKnoId = node.selectSingleNodeText("KNOID");
            	this.mCommentCount = node.selectSingleNodeText("COMMENTCOUNT");
            	XmlNodeList nodeList = node.selectChildNodes();
                // Entries are taken by position: the first two children of COMMENTINFO are skipped
                // and the rest are read as comments. With five children, count is 3 and i runs
                // over 2, 3 and 4; with two or fewer children, the list is not created.
                if (nodeList != null && nodeList.count() > 2) {
                    int count = nodeList.count() - 2;
                    mComments = new ArrayList<CommentInfo>(count);

                    for (int i = 2; i < count+2; i++) {
                        XmlNode child = nodeList.get(i);
                        CommentInfo commentInfo = new CommentInfo();
                        commentInfo.mCommentID = child.selectSingleNodeText("COMMENTID");
                        XmlNode cdata = child.selectSingleNode("COMMENTDETAIL");
                        // Detail and author are stored only when their CDATA exists and does not
                        // trim to the text "null"; otherwise the field is left null.
                        if (cdata != null && cdata.getCDATA() != null
                                && !cdata.getCDATA().trim().equals("null")) {
                        	commentInfo.mCommentContent = cdata.getCDATA();
                        }
                        commentInfo.mCommentDate = child.selectSingleNodeText("COMMENTDATE");
                        cdata = child.selectSingleNode("CREATEDBY");
                        if (cdata != null && cdata.getCDATA() != null
                                && !cdata.getCDATA().trim().equals("null")) {
                        	commentInfo.mCreatedBy = cdata.getCDATA();
                        }
                        commentInfo.mUserId = child.selectSingleNodeText("USERID");
                        commentInfo.mUserFace = child.selectSingleNodeText("USERFACE");

                        // 将数据对象放入Comment列
                        mComments.add(commentInfo);
                    }
                }
            }
        }
        return isValid;
    }

    /**
     * 获取returnCode
     * 
     * @return returnCode
     */
    public String getReturnCode() {
        return returnCode;
    }

    /**
     * 获取returnDesc
     * 
     * @return returnDesc
     */
    public String getReturnDesc() {
        return returnDesc;
    }

    public String getKnoId() {
		return mKnoId;
	}

	public String getCommentCount() {
		return mCommentCount;
	}

	public ArrayList<CommentInfo> getmComments() {
		return mComments;
	}

}
