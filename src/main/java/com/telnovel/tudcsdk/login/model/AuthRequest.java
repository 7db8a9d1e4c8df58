package com.telnovel.tudcsdk.login.model;

import com.telnovel.tudcsdk.login.model.callback.LoginCallbacks;

/**
 * The outcome of an account-exists check goes to the given TudcLoginCallback.
 */
public interface  AuthRequest {
    void checkExists(String phone, String countryCode, Object extra, LoginCallbacks.TudcLoginCallback callback);
}
