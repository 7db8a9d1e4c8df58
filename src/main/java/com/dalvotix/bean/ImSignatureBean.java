package com.dalvotix.bean;

/**
 * The IM login signature the server issues for a user.
 */
public class ImSignatureBean {
    private String userSig;

    public String getUserSig() {
        return userSig;
    }
}
