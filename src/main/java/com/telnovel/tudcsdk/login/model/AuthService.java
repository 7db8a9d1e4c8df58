package com.telnovel.tudcsdk.login.model;

import com.telnovel.tudcsdk.login.model.listener.Listeners;

/**
 * Exchanges a session value for a token reported to the listener.
 */
public interface AuthService {

    void requestLogin(String token, Object extra, Listeners.AuthRequestListener authRequestListener);
}
