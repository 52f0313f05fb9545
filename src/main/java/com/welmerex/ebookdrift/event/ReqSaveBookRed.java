/*
 * Request event for saveBookRed. It sends a type string with the session and user ids and passes a
 * DriftMenuItem through to its RspSaveBookRed, so the reply carries that item.
 */
package com.welmerex.ebookdrift.event;

import com.welmerex.ebookdrift.DriftMenuItem;
import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspKCoolEvent;
import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * 点击红点抽屉消失并更新数据
 */
public class ReqSaveBookRed extends ReqKCoolEvent {
    /**
     * Not sent in the parameters. It stays null unless setMenuitem is called before
     * getResponesEvent, and in that case the response receives null.
     */
    private DriftMenuItem item;
    private String type;

    public ReqSaveBookRed(String type) {
        super(ReqKCoolEvent.REQ_SAVEBOOKRED);
        this.type = type;
        methodName = "saveBookRed";
    }

    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(Global g) {
        paramsMapContent.put("sessionId", g.getSessionId());
        paramsMapContent.put("userId", g.getUserId());
        paramsMapContent.put("type", type);
        return paramsMapContent;
    }

    @Override
    public RspKCoolEvent getResponesEvent() {
        RspSaveBookRed rspSaveBookRed = new RspSaveBookRed();
        rspSaveBookRed.setMenuitem(item);
        return rspSaveBookRed;
    }

    public void setMenuitem(DriftMenuItem outItem) {
        item = outItem;
    }
}
