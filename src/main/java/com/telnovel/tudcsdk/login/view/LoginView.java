package com.telnovel.tudcsdk.login.view;

/**
 * onLoginError carries token login failures; onStReceived carries the st of a session.
 */
public interface LoginView {

    void onSuccess(String st, String nickname, String avatar);
    void onError(int code, String msg);

    void onLoginError(int code, String msg);
    void onStReceived(String st);

}
