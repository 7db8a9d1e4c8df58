package com.telnovel.tudcsdk.login.model;

import com.telnovel.tudcsdk.login.model.listener.Listeners;

/**
 * Requests access token, user id and user name through the listener.
 */
public interface TokenService {
    void requestToken(Object extra, Listeners.UserStListener userStRequestListener);
}
