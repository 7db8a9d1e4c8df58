package com.account.store.info;

/**
 * Stand-in for the account-store library's AccountInfo: the account that the device's
 * account-store app has signed in. Only the getters the login SDK calls.
 */
public class AccountInfo {
    private String token;
    private String userId;
    private String email;
    private String phone;
    private String activeStatus;
    private String userType;
    private String name;

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getActiveStatus() {
        return activeStatus;
    }

    public String getUserType() {
        return userType;
    }

    public String getName() {
        return name;
    }
}
