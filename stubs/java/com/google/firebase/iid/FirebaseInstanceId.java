package com.google.firebase.iid;

/**
 * Stand-in for Firebase's instance id (no support-library Firebase is served; push is not
 * rebuilt): no token is ever issued, so getToken() answers null.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return null;
    }
}
