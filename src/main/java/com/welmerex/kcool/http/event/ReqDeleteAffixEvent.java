/*
 * Builds the deleteAffix request from an affix id and a type string kept at construction, adding
 * the session and user ids from Global when the parameters are built; RsqDeleteAffixEvent parses
 * the reply.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqDeleteAffixEvent extends ReqKCoolEvent {

    private String affixId;
    private String type;

    public ReqDeleteAffixEvent(String affixId, String type) {
        super(ReqKCoolEvent.REQ_DELETEAFFIX_EVENT);
        this.affixId = affixId;
        this.type = type;
        methodName = "deleteAffix";
    }

    /**
     * Global is read when this runs, not at construction, so the request carries whatever session
     * Global holds at that moment.
     */
    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(
            Global global) {
        paramsMapContent.put("sessionId", global.getSessionId());
        paramsMapContent.put("userId", global.getUserId());
        paramsMapContent.put("affixId", affixId);
        paramsMapContent.put("type", type);
        return paramsMapContent;
    }

    @Override
    public RspKCoolEvent getResponesEvent() {
        return new RsqDeleteAffixEvent();
    }

}
