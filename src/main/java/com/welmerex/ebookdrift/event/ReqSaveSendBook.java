/*
 * Request event for saveSendBook. Four strings, bookPhoto, likeType, annexId and bookName, are
 * stored at construction and sent in that order after the session and user ids; the reply is an
 * RspSaveSendBook.
 */
package com.welmerex.ebookdrift.event;

import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspKCoolEvent;
import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * 更新图书与状态并发送消息（发起请求时间）
 */
public class ReqSaveSendBook extends ReqKCoolEvent {
    private String bookPhoto;
    private String likeType;
    private String annexId;
    private String bookName;

    /**
     * All four parameters are strings in positional order, so swapping two of them still compiles
     * but sends the values under the wrong keys.
     */
    public ReqSaveSendBook(String bookPhoto, String likeType, String annexId, String bookName) {
        super(ReqKCoolEvent.REQ_SAVESENDBOOK);
        this.bookPhoto = bookPhoto;
        this.likeType = likeType;
        this.annexId = annexId;
        this.bookName = bookName;
        methodName = "saveSendBook";
    }

    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(Global g) {
        paramsMapContent.put("sessionId", g.getSessionId());
        paramsMapContent.put("userId", g.getUserId());
        paramsMapContent.put("bookPhoto", bookPhoto);
        paramsMapContent.put("likeType", likeType);
        paramsMapContent.put("annexId", annexId);
        paramsMapContent.put("bookName", bookName);
        return paramsMapContent;
    }

    @Override
    public RspKCoolEvent getResponesEvent() {
        return new RspSaveSendBook();
    }

}
