package com.telnovel.tudcsdk.login.model;

import com.telnovel.tudcsdk.login.facebook.FacebookLogin;

/**
 * Implemented by LoginPresenter, which exposes its auto-login switch and FacebookLogin.
 */
public interface  LoginView {
    public interface  CredentialsListener{
        void onCredentials(String user, String password);
    }
    void setAutoLogin(boolean autoLogin);
    FacebookLogin getAccountModel();
}
