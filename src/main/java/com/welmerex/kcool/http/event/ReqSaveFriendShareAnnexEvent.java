/*
 * Builds the "saveFriendShareAnnex" request that records an attachment. The constructor's six
 * values (id, name, string, type, sequence id and size) go into the parameter map with the session
 * and user ids. A local file path held alongside is never sent to the server. The path is only
 * passed to the RspSaveFriendShareAnnexEvent created for the reply.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

public class ReqSaveFriendShareAnnexEvent extends ReqKCoolEvent {

    /**
     * Set through setLocalFilePath, not the constructor, so it stays null until that setter runs.
     */
    private String mLocalFilePath;
    private String mAnnexID;
    private String mAnnexName;
    private String mAnnexString;
    private String mType;
    private String mSeqID;
    private String mAnnexSize;

    /**
     * @return the localFilePath
     */
    public String getLocalFilePath() {
        return mLocalFilePath;
    }

    /**
     * @param localFilePath the localFilePath to set
     */
    public void setLocalFilePath(String localFilePath) {
        this.mLocalFilePath = localFilePath;
    }

    /**
     * 构造函数
     *
     * @param ANNEXID
     * @param ANNEXNAME
     * @param ANNEXSTRING
     * @param TYPE
     * @param SEQID
     */
    public ReqSaveFriendShareAnnexEvent(String ANNEXID, String ANNEXNAME,
                                         String ANNEXSTRING, String TYPE, String SEQID, String ANNEXSIZE) {
        super(ReqKCoolEvent.REQ_saveFriendShareAnnex_EVENT);
        this.mAnnexID = ANNEXID;
        this.mAnnexName = ANNEXNAME;
        this.mAnnexString = ANNEXSTRING;
        this.mType = TYPE;
        this.mSeqID = SEQID;
        this.mAnnexSize = ANNEXSIZE;
        methodName = "saveFriendShareAnnex";
    }

    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(Global global) {

        paramsMapContent.put("sessionId", global.getSessionId());
        paramsMapContent.put("annexId", mAnnexID);
        paramsMapContent.put("annexName", mAnnexName);
        paramsMapContent.put("annexString", mAnnexString);
        paramsMapContent.put("type", mType);
        paramsMapContent.put("seqId", mSeqID);
        paramsMapContent.put("annexSize", mAnnexSize);
        // The user id is put last, after the attachment fields; the LinkedHashMap keeps that
        // order.
        paramsMapContent.put("userId", global.getUserId());
        return paramsMapContent;
    }

    public RspKCoolEvent getResponesEvent() {
        // setLocalFilePath must run before this call, or the response receives null as its path.
        return new RspSaveFriendShareAnnexEvent(getLocalFilePath());
    }

}
