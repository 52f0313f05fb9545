/*
 * Builds the deleteMobileDownloadLog request: two strings, affixIds and types, are stored at
 * construction and sent next to the session and user ids from Global.
 * RspDeleteMobileDownloadLogEvent is created to read the reply.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqDeleteMobileDownloadLogEvent extends ReqKCoolEvent {

    /**
     * Both values are passed through untouched; this class does no parsing or checking of their
     * contents.
     */
    private String affixIds;
    private String types;

    public ReqDeleteMobileDownloadLogEvent(String affixIds, String types) {
        super(ReqKCoolEvent.REQ_deleteMobileDownloadLog_EVENT);
        this.affixIds = affixIds;
        this.types = types;
        methodName = "deleteMobileDownloadLog";
    }

    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(
            Global global) {
        paramsMapContent.put("sessionId", global.getSessionId());
        paramsMapContent.put("userId", global.getUserId());
        paramsMapContent.put("types", types);
        paramsMapContent.put("affixIds", affixIds);
        return paramsMapContent;
    }

    @Override
    public RspKCoolEvent getResponesEvent() {
        return new RspDeleteMobileDownloadLogEvent();
    }

}
