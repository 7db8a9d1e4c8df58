/*
 * Defines a permission flow. authorize checks hasPermission and either hands off to
 * requestPermission or reports success at once to the listener, which subclasses also use to
 * deliver later results.
 */
package com.dalvotix.auth;

import android.content.Context;

/**
 * 权限验证处理器
 */

public abstract class AuthHandler {
    protected AuthListener listener;

    /**
     * init runs inside this constructor, before subclass field initializers run, so a subclass
     * field set in init is overwritten if it also has an initializer.
     */
    public AuthHandler(Context context) {
        init(context);
    }

    public abstract void init(Context context);

    public void clearListener() {
        this.listener = null;
    }

    public void setListener(AuthListener listener) {
        this.listener = listener;
    }

    public abstract boolean hasPermission(Object target, AuthPermission permission);

    public abstract void requestPermission(Object target, AuthPermission permission);

    public abstract void logout();

    public void authorize(Object target, AuthPermission permission) {
        if (!hasPermission(target, permission)) {
            requestPermission(target, permission);
        } else {
            if (listener != null) {
                this.listener.onSuccess(permission);
            }
        }
    }
}
