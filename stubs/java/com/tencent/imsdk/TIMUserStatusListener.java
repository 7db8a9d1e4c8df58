package com.tencent.imsdk;

/**
 * Stand-in for the IM SDK's listener of a login that ends from the service's side. The relay
 * that the stand-in uses signs no one out and lets no signature expire, so it is never called.
 */
public interface TIMUserStatusListener {
    void onForceOffline();

    void onUserSigExpired();
}
