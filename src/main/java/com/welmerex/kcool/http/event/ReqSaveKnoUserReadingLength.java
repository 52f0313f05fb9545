/*
 * Reports how long the current user spent reading one knowledge item. The id, type and leave
 * status are stored at construction. getParamsMapContent later adds them to the session and user
 * ids, and getResponesEvent names the reply type.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * 保存用户阅读时长
 * 
 * 返回RspSaveKnoUserReadingLength
 */
public class ReqSaveKnoUserReadingLength extends ReqKCoolEvent {
    private String mKnoId;
    private String knoType;
    private String leaveStatus;

    public ReqSaveKnoUserReadingLength(String knoId, String knoType,
            String leaveStatus) {
        super(ReqKCoolEvent.REQ_saveKnoUserReadingLength);
        this.mKnoId = knoId;
        this.knoType = knoType;
        this.leaveStatus = leaveStatus;
        this.methodName = "saveKnoUserReadingLength";
    }

    /**
     * All three stored strings are passed through unchanged, so a null field is put into the map
     * as a null value.
     */
    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
        paramsMapContent.put("sessionId", global.getSessionId());
        paramsMapContent.put("userId", global.getUserId());
        paramsMapContent.put("knoId", mKnoId);
        paramsMapContent.put("knoType", knoType);
        paramsMapContent.put("leaveStatus", leaveStatus);
        return paramsMapContent;
    }

    @Override
    public RspKCoolEvent getResponesEvent() {
        return new RspSaveKnoUserReadingLength();
    }
}
