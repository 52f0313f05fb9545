/*
 * Sends the user's feedback text. The constructor keeps the text and targets saveOrUpdateFeedback.
 * getParamsMapContent adds the session and user ids, and RspSendFeedBackEvent handles the reply.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * 发送用户反馈意见
 * 
 * return RspSendFeedBackEvent
 */
public class ReqSendFeedBackEvent extends ReqKCoolEvent {

    private String mContent;

    public ReqSendFeedBackEvent(String content) {
        super(ReqKCoolEvent.REQ_SEND_FEEDBACK_EVENT);
        mContent = content;
        this.methodName = "saveOrUpdateFeedback";
    }

    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
        paramsMapContent.put("sessionId", global.getSessionId());
        paramsMapContent.put("userId", global.getUserId());
        // The text goes under the key contentText, unchanged and not trimmed.
        paramsMapContent.put("contentText", mContent);
        return paramsMapContent;
    }

    @Override
    public RspKCoolEvent getResponesEvent() {
        return new RspSendFeedBackEvent();
    }

}
