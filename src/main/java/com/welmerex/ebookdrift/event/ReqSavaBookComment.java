/*
 * Request event for savaBookComment. The constructor keeps six values, but only BookId, perComId,
 * conText and toUser go out with the session and user ids. isChildComm, toUser and toUserName are
 * copied onto the RspSavaBookComment so the reply handler gets them back.
 */
package com.welmerex.ebookdrift.event;

import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspKCoolEvent;
import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * 保存图书评论
 */
public class ReqSavaBookComment extends ReqKCoolEvent {
    private String BookId;
    private String perComId;
    private String conText;
    /**
     * Held only for the response; it never enters the parameter map.
     */
    private int isChildComm;
    private String toUser;
    private String toUserName;

    public ReqSavaBookComment(String bookId, String perComId, String conText, int isChildComm, String toUser, String toUserName) {
        super(ReqKCoolEvent.REQ_SAVABOOKCOMMENT);
        this.BookId = bookId;
        this.perComId = perComId;
        this.conText = conText;
        this.isChildComm = isChildComm;
        this.toUser = toUser;
        this.toUserName = toUserName;
        methodName = "savaBookComment";
    }

    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(Global g) {
        paramsMapContent.put("sessionId", g.getSessionId());
        paramsMapContent.put("userId", g.getUserId());
        paramsMapContent.put("BookId", BookId);
        paramsMapContent.put("perComId", perComId);
        paramsMapContent.put("conText", conText);
        paramsMapContent.put("toUser", toUser);
        return paramsMapContent;
    }

    @Override
    public RspKCoolEvent getResponesEvent() {
        // A new response object is built on each call and given the request's isChildComm, toUser
        // as its to-user id, and toUserName.
        RspSavaBookComment  rspSaveBookRed = new RspSavaBookComment();
        rspSaveBookRed.setisChildComm(isChildComm);
        rspSaveBookRed.setToUserId(toUser);
        rspSaveBookRed.setToUserName(toUserName);
        return rspSaveBookRed;
    }

}
