/*
 * Holds one shared Facebook CallbackManager, created along with the holder the first time
 * getInstance is called, using double-checked locking. The setter can replace the manager, so
 * anything reading it later gets whichever instance was set last.
 */
package com.dalvotix.common;

import com.facebook.CallbackManager;

public class SocialCallbackHolder {
    private CallbackManager callbackManager;
    public static SocialCallbackHolder instance;

    public SocialCallbackHolder() {
        // Each holder creates its own manager; getInstance keeps one holder, so there is a single
        // manager unless setCallbackManager replaces it.
        callbackManager = CallbackManager.Factory.create();
    }

    public static SocialCallbackHolder getInstance() {
        if (instance == null) {
            synchronized (SocialCallbackHolder.class) {
                if (instance == null) {
                    instance = new SocialCallbackHolder();
                }
            }
        }
        return instance;
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    public void setCallbackManager(CallbackManager callbackManager) {
        this.callbackManager = callbackManager;
    }
}
