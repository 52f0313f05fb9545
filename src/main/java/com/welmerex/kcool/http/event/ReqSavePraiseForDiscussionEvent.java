/*
 * Adds or removes the current user's praise on a discussion. The constructor converts the caller's
 * flag into plus or minus. getParamsMapContent sends it with the discussion id and session data,
 * and getResponesEvent returns RspSavePraiseForDiscussionEvent.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * 保存/取消讨论的赞
 * 
 * 返回RspSavePraiseForDiscussionEvent
 */
public class ReqSavePraiseForDiscussionEvent extends ReqKCoolEvent {

    private String discussionId;
    private String operateType;

    public ReqSavePraiseForDiscussionEvent(String disId, String type) {
        super(ReqKCoolEvent.REQ_savePraiseForDiscussion_EVENT);
        this.discussionId = disId;
        // After trimming, "Y" in either case gives "minus" and any other text gives "plus"; a null
        // type throws at trim.
        this.operateType = type.trim().equalsIgnoreCase("Y") ? "minus" : "plus";
        this.methodName = "savePraiseForDiscussion";
    }

    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
        paramsMapContent.put("sessionId", global.getSessionId());
        paramsMapContent.put("userId", global.getUserId());
        paramsMapContent.put("discussionId", discussionId);
        paramsMapContent.put("operateType", operateType);
        return paramsMapContent;
    }

    @Override
    public RspKCoolEvent getResponesEvent() {
        return new RspSavePraiseForDiscussionEvent();
    }

}
