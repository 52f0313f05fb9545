/*
 * Builds the "saveFriendShareDiscussion" request that posts shared content. The constructor keeps
 * the text, the target user ids and a total-select value. getParamsMapContent puts them after the
 * session and user ids from Global, and the reply is read into a new
 * RspSaveFriendShareDiscussionEvent.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqSaveFriendShareDiscussionEvent extends ReqKCoolEvent {

    private String disContent;
    private String targetAuthUserIds;
    private String mTotalSelect;

    public ReqSaveFriendShareDiscussionEvent(String disContent, String targetAuthUserIds,String TOTALSELECT) {
        super(ReqKCoolEvent.REQ_saveFriendShareDiscussion_EVENT);
        this.disContent = disContent;
        this.targetAuthUserIds = targetAuthUserIds;
        this.mTotalSelect = ("".equalsIgnoreCase(TOTALSELECT)) ? "" : "";
        methodName = "saveFriendShareDiscussion";
    }

    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
        paramsMapContent.put("sessionId", global.getSessionId());
        paramsMapContent.put("userId", global.getUserId());
        paramsMapContent.put("disContent", disContent);
        // targetAuthUserIds is one string passed through unchanged; any list format it uses is set
        // by the caller.
        paramsMapContent.put("targetAuthUserIds", targetAuthUserIds);
        paramsMapContent.put("totalSelect", mTotalSelect);
        return paramsMapContent;
    }

    public RspKCoolEvent getResponesEvent() {
        return new RspSaveFriendShareDiscussionEvent();
    }
}
