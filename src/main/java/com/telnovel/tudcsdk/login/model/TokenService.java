/*
 * Requests a user st asynchronously and reports success or failure through UserStCallback.
 */
package com.telnovel.tudcsdk.login.model;

import com.telnovel.tudcsdk.login.model.callback.LoginCallbacks;

public interface TokenService {
    void requestToken(Object extra, LoginCallbacks.UserStCallback userStRequestListener);
}
