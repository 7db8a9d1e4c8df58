package com.telnovel.tudcsdk.internal.bean;

public class UserLoginInfo {

    private String openId;
    private String email = "";
    private String phone = "";
    private String countryCode = "";
    private String nickName;
    private String avatarUrl = "";
    private String extraInfo = "";
    private String sessionKey = "";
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

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }


    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setExpireTime(int expireTime) {
        this.expireTime = expireTime;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setEmail(String email) {
        this.email = email;
    }

}
