/*
 * Saves a reading record for one book. It keeps the book id and read type, sends them with the
 * session and user ids, and expects RspSaveReadRecord.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * 保存阅读记录
 */
public class ReqSaveReadRecord extends ReqKCoolEvent {

    private String bookId;
    private String readType;

    public ReqSaveReadRecord(String bookId, String readType) {
        super(ReqKCoolEvent.REQ_saveReadRecord);
        this.bookId = bookId;
        this.readType = readType;
        this.methodName = "saveReadRecord";
    }

    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
        // In this map the bookId entry comes before userId, since LinkedHashMap keeps the order of
        // the puts.
        paramsMapContent.put("sessionId", global.getSessionId());
        paramsMapContent.put("bookId", bookId);
        paramsMapContent.put("userId", global.getUserId());
        paramsMapContent.put("readType", readType);
        return paramsMapContent;
    }

    @Override
    public RspKCoolEvent getResponesEvent() {
        return new RspSaveReadRecord();
    }

}
