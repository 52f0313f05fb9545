/*
 * Builds the request that saves a comment on a discussion. The seven-argument constructor targets
 * saveOrUpdateDiscussionComment, and the ten-argument one targets saveXjTaskComment and also takes
 * grade, zdqs and send-email values. getParamsMapContent always puts the same fourteen keys, so
 * fields a constructor leaves alone go out as their initial values. setIsProblem and setTreeNode
 * only take effect if called before the map or the response is built.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.tree.Node;
import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqReplyDisEvent extends ReqKCoolEvent {

    /**
     * Nothing in this class assigns this after initialisation, so "outerEmailMember" is always
     * sent as an empty string.
     */
    private String mOuterEmailMember="";//外发邮件成员

    /**
     * Changes the value sent under "isProblem"; it starts as an empty string.
     */
    public void setIsProblem(String isProblem) {
        this.mIsProblem = isProblem;
    }

    public String getIsProblem() {
        return mIsProblem;
    }

    private String mGrade="";//评分
    private String mIsProblem="";
    private String mZdqs="";//是否指定
    private String mAssignUserIds="";//指定人id
    private String mSendEmail="";//发送邮件
    /**
     * mSeqID holds the disID argument and is sent under "seqId".
     */
    private String mSeqID;
    private String mCommentContent;
    private String mPmID;
    private String mCommentID;
    private String mType;
    private String mTargetUserIDs;

    /**
     * 构造函数
     *
     * @param disID 讨论的aaid
     * @param pmID  生命周期id
     */
    public ReqReplyDisEvent(String disID, String pmID, String commentId,
                            String type, String content, String targetUserIDs, String assignUserIds) {
        super(ReqKCoolEvent.REQ_REPLY_DISCUSION_EVENT);
        this.mSeqID = disID;

        this.mCommentContent = content;
        this.mPmID = pmID;

        this.mCommentID = commentId;

        this.mType = type;
        this.mTargetUserIDs = targetUserIDs;
        this.mAssignUserIds = assignUserIds;
        // With this constructor, grade, zdqs and sendEmail keep their empty-string defaults, so a
        // request built this way sends them empty.
        methodName = "saveOrUpdateDiscussionComment";
    }

    public ReqReplyDisEvent(String disID, String pmID, String commentId,
                            String type, String content, String targetUserIDs, String grade, String zdqs, String assignUserIds, String sendEmail) {
        super(ReqKCoolEvent.REQ_REPLY_DISCUSION_EVENT);
        this.mSeqID = disID;

        this.mCommentContent = content;
        this.mPmID = pmID;

        this.mCommentID = commentId;

        this.mType = type;
        this.mTargetUserIDs = targetUserIDs;

        this.mGrade = grade;
        this.mZdqs = zdqs;
        this.mAssignUserIds = assignUserIds;
        this.mSendEmail = sendEmail;
        // This is the only constructor that sets grade, zdqs and sendEmail, and it picks a
        // different server method.
        methodName = "saveXjTaskComment";
    }

    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
        // Every key is put on each call, including ones still holding defaults, so the server
        // always receives the full set.
        paramsMapContent.put("sessionId", global.getSessionId());
        paramsMapContent.put("pmId", mPmID);
        paramsMapContent.put("commentId", mCommentID);

        paramsMapContent.put("type", mType);
        paramsMapContent.put("seqId", mSeqID);
        paramsMapContent.put("userId", global.getUserId());
        paramsMapContent.put("commentContent", mCommentContent);
        paramsMapContent.put("targetUserIds", mTargetUserIDs);
        paramsMapContent.put("outerEmailMember", mOuterEmailMember);
        //添加考核分数
        paramsMapContent.put("grade", mGrade);
        paramsMapContent.put("zdqs", mZdqs);

        paramsMapContent.put("assignUserIds", mAssignUserIds);

        paramsMapContent.put("isProblem", mIsProblem);

        //添加发送邮件
        paramsMapContent.put("sendEmail", mSendEmail);

        return paramsMapContent;
    }

    public RspKCoolEvent getResponesEvent() {
        // The response is given this request's grade and tree node. The node is null unless
        // setTreeNode ran before this call.
        RspPostCommentEvent item = new RspPostCommentEvent();
        item.setGrade(mGrade);
        item.setNode(node);
        return item;
    }

    /**
     * The tree node is kept only to be handed to the response; no request parameter uses it.
     */
    private Node node;

    public void setTreeNode(Node node) {
        this.node = node;
    }

}
