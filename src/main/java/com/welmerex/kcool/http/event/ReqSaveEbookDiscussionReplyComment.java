/*
 * Builds the "saveEbookDiscussionReplyComment" request. It carries the same fields as the ebook
 * discussion comment request except for a comment id. getParamsMapContent sends sequence id, text,
 * types, book id and the ids of the user and comment being answered. It adds the session and user
 * ids from Global and a constant "type".
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqSaveEbookDiscussionReplyComment extends ReqKCoolEvent {

    private String seqId;
    private String commentContent;
    private String types;
    private String bookId;
    private String perUserId;
    private String perComId;

    public ReqSaveEbookDiscussionReplyComment(String seqId,
                                               String commentContent, String types, String bookId,String perUserId,String perComId) {
        super(ReqKCoolEvent.REQ_saveEbookDiscussionReplyComment);
        this.seqId = seqId;
        this.commentContent = commentContent;
        this.types = types;
        this.bookId = bookId;
        this.perUserId = perUserId;
        this.perComId = perComId;
        this.methodName = "saveEbookDiscussionReplyComment";
    }

    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
        paramsMapContent.put("sessionId", global.getSessionId());
        paramsMapContent.put("userId", global.getUserId());
        paramsMapContent.put("seqId", seqId);
        // The constant "0" fills "type", while the constructor's types argument goes under the
        // separate key "types".
        paramsMapContent.put("type", "0");
        paramsMapContent.put("commentContent", commentContent);
        paramsMapContent.put("types", types);
        paramsMapContent.put("bookId", bookId);
        paramsMapContent.put("perUserId", perUserId);
        paramsMapContent.put("perComId", perComId);
        return paramsMapContent;
    }

    @Override
    public RspKCoolEvent getResponesEvent() {
        return new RspSaveEbookDiscussionReplyComment();
    }
}
