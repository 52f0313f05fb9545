/*
 * Adds or removes the current user's praise on an e-book. The constructor turns the caller's flag
 * into plus or minus. getParamsMapContent sends that flag with the ids and a fixed type, and
 * getResponesEvent returns RspSaveOrCancelEbookPraise.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * 保存/取消电子书的赞
 */
public class ReqSaveOrCancelEbookPraise extends ReqKCoolEvent {

    private String seqId;
    private String operateType;
    private String types;
    private String bookId;

    public ReqSaveOrCancelEbookPraise(String seqId, String operateType,
            String types, String bookId) {
        super(ReqKCoolEvent.REQ_saveOrCancelEbookPraise);
        this.seqId = seqId;
        // operateType must not be null because trim is called on it; " n " gives "minus", while
        // "Y", "" or any other text gives "plus".
        this.operateType = operateType.trim().equalsIgnoreCase("N") ? "minus"
                : "plus";
        this.types = types;
        this.bookId = bookId;
        this.methodName = "saveOrCancelEbookPraise";
    }

    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
        paramsMapContent.put("sessionId", global.getSessionId());// 会话id
        paramsMapContent.put("userId", global.getUserId());// 用户id
        paramsMapContent.put("seqId", seqId);
        // The type key is always "1" here, separate from the caller-supplied types value sent
        // below.
        paramsMapContent.put("type", "1");
        paramsMapContent.put("operateType", operateType);// plus/minus
        paramsMapContent.put("types", types);
        paramsMapContent.put("bookId", bookId);
        return paramsMapContent;
    }

    @Override
    public RspKCoolEvent getResponesEvent() {
        return new RspSaveOrCancelEbookPraise();
    }

}
