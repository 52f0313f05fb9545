/*
 * Adds or removes praise on a knowledge item or on one of its comments. The constructor maps the
 * caller's flag to plus or minus. getParamsMapContent sends it with the comment id, knowledge id
 * and session data, and RspSaveOrCancelKnoPraise handles the reply.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * 保存/取消知识或评论的赞
 * 
 * 返回RspSaveOrCancelKnoPraise
 */
public class ReqSaveOrCancelKnoPraise extends ReqKCoolEvent {

    private String commentId;
    private String operateType;
    private String knoId;

    public ReqSaveOrCancelKnoPraise(String disId, String type, String knoId) {
        super(ReqKCoolEvent.REQ_saveOrCancelKnoPraise);
        this.commentId = disId;
        // The flag is compared case-insensitively after trimming: "N" or "n" gives "minus", and
        // every other value, such as "Y", gives "plus". A null type throws at trim.
        this.operateType = type.trim().equalsIgnoreCase("N") ? "minus" : "plus";
        this.knoId = knoId;
        this.methodName = "saveOrCancelKnoPraise";
    }

    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
        paramsMapContent.put("sessionId", global.getSessionId());
        paramsMapContent.put("userId", global.getUserId());
        paramsMapContent.put("commentId", commentId);
        paramsMapContent.put("operateType", operateType);
        paramsMapContent.put("knoId", knoId);
        return paramsMapContent;
    }

    @Override
    public RspKCoolEvent getResponesEvent() {
        return new RspSaveOrCancelKnoPraise();
    }
}
