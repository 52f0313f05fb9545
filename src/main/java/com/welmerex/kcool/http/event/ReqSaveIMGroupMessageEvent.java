/*
 * Builds the "saveIMGroupMessage" request for posting to a chat group. The constructor takes group
 * id, content, a media flag and a media URL. getParamsMapContent sends those with the session and
 * user ids and a backup media URL. ReqSaveIMGroupMessageExpaEvent extends this class and reuses
 * its parameter map.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqSaveIMGroupMessageEvent extends ReqKCoolEvent {

    private String groupId;
    private String content;
    /**
     * isMedia is a string, not a boolean, and is forwarded exactly as the caller gives it.
     */
    private String isMedia;
    private String mediaUrl;
    private String backupMediaUrl;

    public ReqSaveIMGroupMessageEvent(String groupId, String content, String isMedia, String mediaUrl) {
        super(ReqKCoolEvent.REQ_saveIMGroupMessage_EVENT);
        this.groupId = groupId;
        this.content = content;
        this.isMedia = isMedia;
        this.mediaUrl = mediaUrl;
        // No constructor argument sets the backup URL, so "backupMediaUrl" is always sent empty.
        this.backupMediaUrl = "";
        methodName = "saveIMGroupMessage";
    }

    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
        paramsMapContent.put("sessionId", global.getSessionId());
        paramsMapContent.put("userId", global.getUserId());
        paramsMapContent.put("groupId", groupId);
        paramsMapContent.put("content", content);
        paramsMapContent.put("isMedia", isMedia);
        paramsMapContent.put("mediaUrl", mediaUrl);
        paramsMapContent.put("backupMediaUrl", backupMediaUrl);
        return paramsMapContent;
    }

    public RspKCoolEvent getResponesEvent() {
        return new RspSaveIMGroupMessageEvent();
    }

}
