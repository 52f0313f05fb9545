/*
 * Logs that a phone downloaded an attachment. The constructor keeps the type, record id and
 * attachment id. getParamsMapContent sends them after the session and user ids from Global, and
 * RspSaveMobileDownloadLogEvent reads the answer.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * 保存手机下载附件的操作日志
 */
public class ReqSaveMobileDownloadLogEvent extends ReqKCoolEvent {

    private String type;
    private String seqId;
    private String affixId;

    public ReqSaveMobileDownloadLogEvent(String type, String seqId,
            String affixId) {
        super(ReqKCoolEvent.REQ_saveMobileDownloadLog_EVENT);
        this.type = type;
        this.seqId = seqId;
        this.affixId = affixId;
        this.methodName = "saveMobileDownloadLog";
    }

    /**
     * The key order is session, user, type, seqId, affixId, because the map keeps insertion order.
     */
    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
        paramsMapContent.put("sessionId", global.getSessionId());
        paramsMapContent.put("userId", global.getUserId());
        paramsMapContent.put("type", type);
        paramsMapContent.put("seqId", seqId);
        paramsMapContent.put("affixId", affixId);
        return paramsMapContent;
    }

    @Override
    public RspKCoolEvent getResponesEvent() {
        return new RspSaveMobileDownloadLogEvent();
    }

}
