/*
 * Request event for saveUserCommand carrying six strings: phone, transaction, likeType, commandId,
 * temId and temName. They are sent after the session and user ids in constructor order, and
 * getResponesEvent returns a plain RspSaveUserCommand with none of them copied over.
 */
package com.welmerex.ebookdrift.event;

import com.welmerex.kcool.http.event.ReqKCoolEvent;
import com.welmerex.kcool.http.event.RspKCoolEvent;
import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * 赠书和求书接口接口
 */
public class ReqSaveUserCommand extends ReqKCoolEvent {
    private String phone;
    private String transaction;
    private String likeType;
    private String commandId;
    private String temId;
    private String temName;

    /**
     * Six positional strings compile in any order, so callers must pass them exactly as declared.
     * Each is stored unchecked, and nulls reach the map as null values.
     */
    public ReqSaveUserCommand(String phone, String transaction, String likeType, String commandId, String temId, String temName) {
        super(ReqKCoolEvent.REQ_SAVEUSERCOMMAND);
        this.phone = phone;
        this.transaction = transaction;
        this.likeType = likeType;
        this.commandId = commandId;
        this.temId = temId;
        this.temName = temName;
        methodName = "saveUserCommand";
    }

    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(Global g) {
        paramsMapContent.put("sessionId", g.getSessionId());
        paramsMapContent.put("userId", g.getUserId());
        paramsMapContent.put("phone", phone);
        paramsMapContent.put("transaction", transaction);
        paramsMapContent.put("likeType", likeType);
        paramsMapContent.put("commandId", commandId);
        paramsMapContent.put("temId", temId);
        paramsMapContent.put("temName", temName);
        return paramsMapContent;
    }

    @Override
    public RspKCoolEvent getResponesEvent() {
        return new RspSaveUserCommand();
    }

}
