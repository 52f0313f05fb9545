/*
 * Builds the "processingToMeApply" request. The constructor stores the friend id, the operate
 * value and the message id. getParamsMapContent adds those three after the session and user ids
 * read from Global. getResponesEvent supplies an empty RspProcessingToMeApplyEvent for the reply.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqProcessingToMeApplyEvent extends ReqKCoolEvent {

    private String mFriendId;
    private String mOperate;
    private String MSG_ID;

    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
        // The map is a LinkedHashMap, so keys come out in the order they are put here. Session and
        // user ids are read from Global at build time, not when the event is constructed.
        paramsMapContent.put("sessionId", global.getSessionId());
        paramsMapContent.put("userId", global.getUserId());
        paramsMapContent.put("friendId", mFriendId);
        paramsMapContent.put("operate", mOperate);
        //处理消息
        paramsMapContent.put("MSG_ID", MSG_ID);

        return paramsMapContent;
    }

    public ReqProcessingToMeApplyEvent(String friendId, String operate, String MSG_ID) {
        super(ReqKCoolEvent.REQ_processingToMeApply_EVENT);
        this.mFriendId = friendId;
        this.mOperate = operate;
        this.MSG_ID = MSG_ID;
        methodName = "processingToMeApply";
    }

    public RspKCoolEvent getResponesEvent() {
        return new RspProcessingToMeApplyEvent();
    }

}
