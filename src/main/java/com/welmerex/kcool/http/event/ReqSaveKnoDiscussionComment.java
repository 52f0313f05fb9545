/*
 * Builds the "saveKnoDiscussionComment" request. The same request either saves a new comment or
 * refers to an existing one, depending on whether a comment id is given. getParamsMapContent adds
 * "commentId" only when the id is non-empty. getResponesEvent marks the response to match, so both
 * depend on the same field.
 */
package com.welmerex.kcool.http.event;

import android.text.TextUtils;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqSaveKnoDiscussionComment extends ReqKCoolEvent {
    private String disId;
    private String parUserId;
    private String commentContent;
    private String knoId;
    private String commentId;

    public ReqSaveKnoDiscussionComment(String disId, String parUserId,
                                        String commentContent, String knoId, String commentId) {
        super(ReqKCoolEvent.REQ_saveKnoDiscussionComment);
        this.disId = disId;
        this.parUserId = parUserId;
        this.commentContent = commentContent;
        this.knoId = knoId;
        this.commentId = commentId;
        methodName = "saveKnoDiscussionComment";
    }

    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
        paramsMapContent.put("sessionId", global.getSessionId());
        paramsMapContent.put("userId", global.getUserId());
        paramsMapContent.put("disId", disId);
        paramsMapContent.put("parUserId", parUserId);
        paramsMapContent.put("commentContent", commentContent);
        paramsMapContent.put("knoId", knoId);
        // TextUtils.isEmpty is true for null or "", so for example a null id leaves the key out
        // entirely rather than sending null.
        if (!TextUtils.isEmpty(commentId))
            paramsMapContent.put("commentId", commentId);
        return paramsMapContent;
    }

    public RspKCoolEvent getResponesEvent() {
        RspSaveKnoDiscussionComment event = new RspSaveKnoDiscussionComment();
        // The same emptiness test as in getParamsMapContent decides the flag: with no comment id
        // the response gets setComment(true), otherwise false.
        if (TextUtils.isEmpty(commentId)) {
            event.setComment(true);
        } else {
            event.setComment(false);
        }
        return event;
    }

}
