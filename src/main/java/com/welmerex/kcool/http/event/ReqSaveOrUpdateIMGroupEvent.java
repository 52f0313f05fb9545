/*
 * Creates or updates an instant-messaging group. The constructor records the group id, the member
 * ids to add and remove, and the name. It also notes whether a name was given. That flag is handed
 * to RspSaveOrUpdateIMGroupEvent, and getParamsMapContent sends the fields with the session data.
 */
package com.welmerex.kcool.http.event;

import android.text.TextUtils;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * 保存或修改群组信息
 * 
 * 
 */
public class ReqSaveOrUpdateIMGroupEvent extends ReqKCoolEvent {
    private String groupID;// 组Id
    private String addmemeberIds;// 添加组成员的Id集合
    private String delmemeberIds;// 删除组成员的Id集合
    private String groupName;// 组名称
    private String groupFace;// 组头像
    /**
     * Fixed at construction; tells the response object whether this request carried a group name.
     */
    private boolean hasName;

    public ReqSaveOrUpdateIMGroupEvent(String groupid, String addmemeberIds,
            String delmemeberIds, String groupName) {
        super(ReqKCoolEvent.REQ_saveOrUpdateIMGroup_EVENT);
        this.groupID = groupid;
        this.addmemeberIds = addmemeberIds;
        this.delmemeberIds = delmemeberIds;
        this.groupName = groupName;
        // The constructor offers no avatar argument, so groupFace is always sent as an empty
        // string.
        this.groupFace = "";
        // TextUtils.isEmpty treats both null and "" as empty, so either gives hasName false, while
        // a name of " " counts as present.
        if (TextUtils.isEmpty(groupName)) {
            hasName = false;
        } else {
            hasName = true;
        }
        this.methodName = "saveOrUpdateIMGroup";
    }

    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
        paramsMapContent.put("sessionId", global.getSessionId());
        paramsMapContent.put("userId", global.getUserId());
        paramsMapContent.put("groupId", groupID);
        paramsMapContent.put("addMemberIds", addmemeberIds);
        paramsMapContent.put("delMemberIds", delmemeberIds);
        paramsMapContent.put("groupName", groupName);
        paramsMapContent.put("groupFace", groupFace);
        return paramsMapContent;
    }

    @Override
    public RspKCoolEvent getResponesEvent() {
        // A new response is built on each call and receives the hasName captured in the
        // constructor.
        return new RspSaveOrUpdateIMGroupEvent(hasName);
    }

}
