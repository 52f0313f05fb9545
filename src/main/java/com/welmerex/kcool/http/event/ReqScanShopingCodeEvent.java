/*
 * Sends a scanned shopping code together with a shop id. It adds the session and user ids from
 * Global, and uses RsqScanShopingCodeEvent to handle the reply.
 */
package com.welmerex.kcool.http.event;

import com.welmerex.kcool.util.Global;

import java.util.LinkedHashMap;

/**
 * 扫描购物码
 * 
 */
public class ReqScanShopingCodeEvent extends ReqKCoolEvent {

    private String code;
    private String shopid;

    public ReqScanShopingCodeEvent(String code, String shopid) {
        super(ReqKCoolEvent.REQ_SCANSHOPINGCODE_EVENT);
        this.code = code;
        this.shopid = shopid;
        this.methodName = "scanShopingCode";
    }

    @Override
    public LinkedHashMap<String, Object> getParamsMapContent(Global global) {
        paramsMapContent.put("sessionId", global.getSessionId());// 会话id
        paramsMapContent.put("userId", global.getUserId());// 人员id
        paramsMapContent.put("code", code);// 扫描到的码
        paramsMapContent.put("shopid", shopid);// 商店id
        return paramsMapContent;
    }

    @Override
    public RspKCoolEvent getResponesEvent() {
        // A new response object is made on each call.
        return new RsqScanShopingCodeEvent();
    }

}
