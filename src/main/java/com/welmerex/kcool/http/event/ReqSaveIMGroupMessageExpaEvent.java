/*
 * Extends the group message request with a creation time and builds a richer response from it. The
 * parameter map is inherited unchanged, so the time is not sent to the server.
 */
package com.welmerex.kcool.http.event;

public class ReqSaveIMGroupMessageExpaEvent extends ReqSaveIMGroupMessageEvent {

    private long createTime = 0;
    /**
     * The parent's groupId and content are private, so this class keeps its own copies for
     * building the response.
     */
    private String groupId ;
    private String content ;

    public ReqSaveIMGroupMessageExpaEvent(String groupId, String content, String isMedia, String mediaUrl,
                                          long createTime) {
        super(groupId, content, isMedia, mediaUrl);
        this.groupId = groupId ;
        this.createTime = createTime;
        this.content = content ;
    }

    public ReqSaveIMGroupMessageExpaEvent(String groupId, String content, String isMedia, String mediaUrl) {
        // Uses the current time in milliseconds when no creation time is given.
        this(groupId, content, isMedia, mediaUrl, System.currentTimeMillis());
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }


    public RspKCoolEvent getResponesEvent() {
        // Integer.valueOf throws NumberFormatException if groupId is not a decimal integer, so
        // this call fails for non-numeric ids.
        return new RspSaveIMGroupMessageExpaEvent(createTime, content, Integer.valueOf(groupId)) ;
    }
}
