/*
 * Starts a login of a given type and returns an int status; the outcome goes to the listener.
 */
package com.telnovel.tudcsdk.login.model;

import com.telnovel.tudcsdk.login.model.listener.Listeners;
import com.telnovel.tudcsdk.midcore.param.TUDCLoginParam;

public interface LoginService {

    int login(TUDCLoginParam loginParam, int type, Object extra, Listeners.LoginListener loginListener);
}
