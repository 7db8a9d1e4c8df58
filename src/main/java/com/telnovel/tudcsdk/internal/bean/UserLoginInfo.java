/*
 * Mutable holder of a user's login and device details, filled through setters and read back only
 * through the model, osVersion and mcc getters. Defaults differ by field: some start as empty
 * strings and others as null.
 */
package com.telnovel.tudcsdk.internal.bean;

public class UserLoginInfo {

    /**
     * openId, nickName, appId, appSecret and accessToken start null until set. email, phone,
     * model, mcc, extraInfo and osVersion start as empty strings, and status and expireTime start
     * at 0, so a reader should expect null only from the first group.
     */
    private String openId;
    private String email = "";
    private String phone = "";
    private String model = "";
    private String nickName;
    private String mcc = "";
    private String extraInfo = "";
    private String osVersion = "";
    private String appId;
    private String appSecret;
    private int status = 0;
    private int expireTime = 0;
    private String accessToken;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }


    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }


    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setExpireTime(int expireTime) {
        this.expireTime = expireTime;
    }

    public String getMcc() {
        return mcc;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public void setEmail(String email) {
        this.email = email;
    }

}
