/*
 * Exchanges a token, plus an opaque extra, for an st delivered through StCallback.
 */
package com.telnovel.tudcsdk.login.model;

import com.telnovel.tudcsdk.login.model.callback.LoginCallbacks;

public interface AuthService {

    void requestLogin(String token, Object extra, LoginCallbacks.StCallback authRequestListener);
}
