/*
 * Carries the send time and group id fixed at construction, both read-only, on top of what
 * RspSaveIMGroupMessageEvent holds.
 */
package com.welmerex.kcool.http.event;

/*保存群组聊天消息，带上发送时的时间和群组id，以便找到发送中的那条消息*/
public class RspSaveIMGroupMessageExpaEvent extends RspSaveIMGroupMessageEvent {

    private long createTime;
    private int groupId;

    public RspSaveIMGroupMessageExpaEvent(long createTime, String content, int groupId) {
        this.createTime = createTime;
        this.groupId = groupId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getGroupId() {
        return groupId;
    }
}
