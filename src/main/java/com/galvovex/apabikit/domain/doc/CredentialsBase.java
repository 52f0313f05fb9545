/*
 * Holds an app id, key and secret that setCredentials sets together; subclasses read the key and
 * secret through protected getters, and the id has no getter.
 */
package com.galvovex.apabikit.domain.doc;

/**
 * 保存凭证的基类
 */
public abstract class CredentialsBase {

    private String appId;
    private String appKey;
    private String appSecret;

    protected String getAppKey() {
        return appKey;
    }

    public void setCredentials(String appId, String appKey, String appSecret) {
        this.appId = appId;
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    protected String getAppSecret() {
        return appSecret;
    }
}
