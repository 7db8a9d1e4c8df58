package com.google.firebase.iid;

/**
 * Stand-in for Firebase's instance id (no support-library Firebase is served; push is not
 * rebuilt): no token is issued here, so getToken() answers null until one is handed in with
 * setToken, as Firebase delivers a new token before it calls the app's onTokenRefresh.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private volatile String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
