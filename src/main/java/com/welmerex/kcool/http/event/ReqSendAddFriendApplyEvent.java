/*
 * Sends a friend request from the current user to another user, with an option to send mail. The
 * constructor keeps the friend id and mail flag. getParamsMapContent adds the session and sender
 * ids, and RspSendAddFriendApplyEvent reads the result.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * 加好友请求
 * 
 * 
 */
public class ReqSendAddFriendApplyEvent extends ReqKCoolEvent {

    private String mFriendId;
    private String isSendMail;

    public ReqSendAddFriendApplyEvent(String friendId, String isSendMail) {
        super(ReqKCoolEvent.REQ_sendAddFriendApply_EVENT);
        this.mFriendId = friendId;
        // The mail flag stays a string and is sent exactly as given.
        this.isSendMail = isSendMail;
        this.methodName = "sendAddFriendApply";
    }

    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
        paramsMapContent.put("sessionId", global.getSessionId());// 会话id
        paramsMapContent.put("userId", global.getUserId());// 发起人id
        paramsMapContent.put("friendId", this.mFriendId);// 被加人id
        paramsMapContent.put("isSendMail", this.isSendMail);// isSendMail
        return paramsMapContent;
    }

    @Override
    public RspKCoolEvent getResponesEvent() {
        return new RspSendAddFriendApplyEvent();
    }

}
