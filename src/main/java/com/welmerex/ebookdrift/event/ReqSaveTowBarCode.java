/*
 * Request event for saveTowBarCode, sending a single BookId with the session and user ids; an
 * RspSaveTowBarCode receives the reply.
 */
package com.welmerex.ebookdrift.event;

import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspKCoolEvent;
import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * 二维码扫描事件
 */
public class ReqSaveTowBarCode extends ReqKCoolEvent {
    private String BookId;

    public ReqSaveTowBarCode(String BookId) {
        super(ReqKCoolEvent.REQ_SAVETOWBARCODE);
        // this. is needed because the parameter has the same name as the field, BookId; without it
        // the field would stay null.
        this.BookId = BookId;
        methodName = "saveTowBarCode";
    }

    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(Global g) {
        paramsMapContent.put("sessionId", g.getSessionId());
        paramsMapContent.put("userId", g.getUserId());
        paramsMapContent.put("BookId", BookId);
        return paramsMapContent;
    }

    @Override
    public RspKCoolEvent getResponesEvent() {
        return new RspSaveTowBarCode();
    }

}
