/*
 * Builds the "saveCommentReply" request. The constructor stores the discussion id (sent as
 * "seqId"), the parent id, the comment id, the type and the reply text. getParamsMapContent adds
 * these after the session and user ids from Global. The reply is read into a fresh
 * RspSaveCommentReplyEvent.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqSaveCommentReplyEvent extends ReqKCoolEvent {

    private String mSeqID;
    private String mCommentContent;
    private String mParID;
    private String mCommentID;
    private String mType;

    /**
     * 构造函数
     *
     * @param disID
     */
    public ReqSaveCommentReplyEvent(String disID, String parID, String commentId, String type, String content) {
        super(ReqKCoolEvent.REQ_SaveCommentReply_EVENT);
        // The argument named disID is kept as mSeqID and goes out under the key "seqId", not
        // "disId".
        this.mSeqID = disID;
        this.mType = type;
        this.mParID = parID;
        this.mCommentID = commentId;
        this.mCommentContent = content;
        methodName = "saveCommentReply";
    }

    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
        // Keys go into the map in this order, and each value is put as given, so a null argument
        // is stored as null.
        paramsMapContent.put("sessionId", global.getSessionId());
        paramsMapContent.put("userId", global.getUserId());
        paramsMapContent.put("commentId", mCommentID);

        paramsMapContent.put("parId", mParID);
        paramsMapContent.put("type", mType);
        paramsMapContent.put("seqId", mSeqID);
        paramsMapContent.put("commentContent", mCommentContent);

        return paramsMapContent;
    }

    public RspKCoolEvent getResponesEvent() {
        return new RspSaveCommentReplyEvent();
    }

}
