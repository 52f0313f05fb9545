/*
 * Adds or removes a generic praise. The constructor keeps the pm and record ids and the type, and
 * turns the caller's flag into plus or minus. getParamsMapContent sends these with the session and
 * user ids, and RspSaveOrCancelPraise reads the result.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * 保存/取消赞
 * 
 */
public class ReqSaveOrCancelPraise extends ReqKCoolEvent {

    private String pmId;
    private String seqId;
    private String type;
    private String operateType;

    public ReqSaveOrCancelPraise(String pmId, String seqId, String type,
            String operateType) {
        super(ReqKCoolEvent.REQ_saveOrCancelPraise);
        this.pmId = pmId;
        this.seqId = seqId;
        this.type = type;
        // Here the mapping is the reverse of the knowledge-praise request: "Y" (trimmed, any case)
        // gives "minus" and anything else gives "plus". The flag must be non-null.
        this.operateType = operateType.trim().equalsIgnoreCase("Y") ? "minus"
                : "plus";
        this.methodName = "saveOrCancelPraise";
    }

    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
        paramsMapContent.put("sessionId", global.getSessionId());// 会话id
        paramsMapContent.put("userId", global.getUserId());// 用户id
        paramsMapContent.put("pmId", pmId);
        paramsMapContent.put("seqId", seqId);
        paramsMapContent.put("type", type);
        paramsMapContent.put("operateType", operateType);// plus/minus
        return paramsMapContent;
    }

    @Override
    public RspKCoolEvent getResponesEvent() {
        return new RspSaveOrCancelPraise();
    }

}
