package com.telnovel.tudcsdk.login.model;

import com.telnovel.tudcsdk.login.model.callback.LoginCallbacks;

/**
 * The outcome of an auth request goes to the given TudcLoginCallback.
 */
public interface  AuthRequest {
    void requestAuth(String name, String pass, Object userInfo, LoginCallbacks.TudcLoginCallback callback);
}
