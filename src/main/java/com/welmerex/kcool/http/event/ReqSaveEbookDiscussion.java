/*
 * Builds the "saveEbookDiscussion" request from a source id and discussion text.
 * getParamsMapContent sends these with the session and user ids from Global. The reply goes to a
 * new RspSaveEbookDiscussion.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqSaveEbookDiscussion extends ReqKCoolEvent {

    private String sourceId;
    private String disContent;


    /**
     * 构造函数
     */
    public ReqSaveEbookDiscussion(String sourceId, String disContent) {
        super(ReqKCoolEvent.REQ_saveEbookDiscussion);
        this.sourceId = sourceId;
        this.sourceId = sourceId;
        this.disContent = disContent;
        this.methodName = "saveEbookDiscussion";
    }

    @Override
    public RspKCoolEvent getResponesEvent() {
        return new RspSaveEbookDiscussion();
    }

    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
        paramsMapContent.put("sessionId", global.getSessionId());
        paramsMapContent.put("sourceId", sourceId);
        // The subject is always sent as an empty string; only the content carries the user's text.
        paramsMapContent.put("disSubject", "");
        paramsMapContent.put("disContent", disContent);
        paramsMapContent.put("userId", global.getUserId());
        return paramsMapContent;
    }
}
