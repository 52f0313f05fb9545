/*
 * Builds the "saveIMGroup" request that creates a chat group from member ids and a group name.
 * getParamsMapContent sends them with the session and user ids from Global. The reply is read into
 * a new RspSaveIMGroupEvent.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqSaveIMGroupEvent extends ReqKCoolEvent {

    private String memeberIds;
    private String groupName;
    private String groupFace;

    public ReqSaveIMGroupEvent(String memeberIds, String groupName) {
        super(ReqKCoolEvent.REQ_saveIMGroup_EVENT);
        this.memeberIds = memeberIds;
        this.groupName = groupName;
        // No constructor argument sets the face, so "groupFace" is always sent as an empty string.
        this.groupFace = "";
        methodName = "saveIMGroup";
    }

    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
        paramsMapContent.put("sessionId", global.getSessionId());
        paramsMapContent.put("userId", global.getUserId());
        // The key is spelled "memeberIds", matching the field, and carries the member id string as
        // given.
        paramsMapContent.put("memeberIds", memeberIds);
        paramsMapContent.put("groupName", groupName);
        paramsMapContent.put("groupFace",groupFace);
        return paramsMapContent;
    }

    public RspKCoolEvent getResponesEvent() {
        return new RspSaveIMGroupEvent();
    }

}
