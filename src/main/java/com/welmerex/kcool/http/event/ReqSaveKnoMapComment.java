/*
 * Builds the request that adds or replies to a knowledge-map comment. A constructor stores the
 * comment id and text. getParamsMapContent adds the session and user ids taken from Global, and
 * getResponesEvent supplies the RspSaveKnoMapComment that parses the reply.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.tree.Node;
import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * 添加/回复评论
 * 
 * 返回RspSaveKnoMapComment
 */
public class ReqSaveKnoMapComment extends ReqKCoolEvent {

    private Node     node;
    private String   mSeqID;
    private String   mCommentContent;

    /**
     * Only disID and content are copied into fields here, so what this constructor sends is the
     * same as what the two-argument constructor sends.
     */
    public ReqSaveKnoMapComment(String disID, String pmID, String commentId,
            String type, String content, String targetUserIDs,
            String assignUserIds) {
        super(ReqKCoolEvent.REQ_saveKnoMapComment);
        this.mSeqID = disID;
        this.mCommentContent = content;
        this.methodName = "saveKnoMapComment";
    }

    /**
     * 简洁构造
     */
    public ReqSaveKnoMapComment(String disID, String content) {
        super(ReqKCoolEvent.REQ_saveKnoMapComment);
        this.mSeqID = disID;
        this.mCommentContent = content;
        this.methodName = "saveKnoMapComment";
    }

    /**
     * Fills the inherited paramsMapContent and returns that same map; as a LinkedHashMap it keeps
     * keys in the order they are put.
     */
    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
        paramsMapContent.put("sessionId", global.getSessionId());
        // The current user goes under the plural key userIds, while sibling requests use userId.
        paramsMapContent.put("userIds", global.getUserId());
        paramsMapContent.put("seqIds", mSeqID);// 评论id
        paramsMapContent.put("values", mCommentContent);// 评论内容
        return paramsMapContent;
    }

    @Override
    public RspKCoolEvent getResponesEvent() {
        return new RspSaveKnoMapComment();
    }

}
