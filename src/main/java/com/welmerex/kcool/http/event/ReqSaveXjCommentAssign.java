/*
 * Assigns a comment to one or more users and may send email. The constructor keeps the pm id,
 * comment id, assignee id list and email flag. getParamsMapContent sends them with the session and
 * user ids, and RspSaveXjCommentAssign handles the answer.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * 保存评论分派
 * 
 */
public class ReqSaveXjCommentAssign extends ReqKCoolEvent {

    private String pmId;
    private String commentId;
    private String assignUserIds;
    /**
     * Kept as the caller's string and sent unchanged; it is not converted from a boolean as in the
     * project request.
     */
    private String sendEmail;

    public ReqSaveXjCommentAssign(String pmId, String commentId,
            String assignUserIds, String sendEmail) {
        super(ReqKCoolEvent.REQ_saveXjCommentAssign);
        this.pmId = pmId;
        this.commentId = commentId;
        this.assignUserIds = assignUserIds;
        this.sendEmail = sendEmail;
        this.methodName = "saveXjCommentAssign";
    }

    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
        paramsMapContent.put("sessionId", global.getSessionId());// 会话id
        paramsMapContent.put("userId", global.getUserId());// 人员id
        paramsMapContent.put("pmId", pmId);
        paramsMapContent.put("commentId", commentId);
        // assignUserIds is passed through unchanged, so any separator used inside the list is the
        // caller's choice.
        paramsMapContent.put("assignUserIds", assignUserIds);
        paramsMapContent.put("sendEmail", sendEmail);
        return paramsMapContent;
    }

    @Override
    public RspKCoolEvent getResponesEvent() {
        return new RspSaveXjCommentAssign();
    }

}
