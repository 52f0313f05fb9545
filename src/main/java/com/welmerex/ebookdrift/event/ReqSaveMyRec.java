/*
 * Request event for saveMyRec, sending one book id under BookId plus the session and user ids;
 * getResponesEvent returns an RspSaveMyRec.
 */
package com.welmerex.ebookdrift.event;

import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspKCoolEvent;
import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * 把已签收的书转化为自己的推荐
 */
public class ReqSaveMyRec extends ReqKCoolEvent {
    private String BookId;
    public ReqSaveMyRec(String bookId) {
        super(ReqKCoolEvent.REQ_SAVEMYREC);
        methodName = "saveMyRec";
        this.BookId = bookId;
    }

    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(Global g) {
        paramsMapContent.put("sessionId", g.getSessionId());
        paramsMapContent.put("userId", g.getUserId());
        // Sent under BookId with a capital B, as in the other book requests here.
        paramsMapContent.put("BookId", BookId);
        return paramsMapContent;
    }

    @Override
    public RspKCoolEvent getResponesEvent() {
        return new RspSaveMyRec();
    }

}
