package com.telnovel.tudcsdk.login.view;

/**
 * onLoginError carries token login failures; onCodeSent carries session tokens.
 */
public interface LoginView {

    void onSuccess(String token, String userId, String userName);
    void onError(int code, String msg);

    void onLoginError(int code, String msg);
    void onCodeSent(String token);

}
