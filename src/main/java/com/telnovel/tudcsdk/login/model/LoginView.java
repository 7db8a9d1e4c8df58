package com.telnovel.tudcsdk.login.model;

import com.telnovel.tudcsdk.login.facebook.FacebookLogin;

/**
 * Implemented by LoginPresenter, which starts the Facebook login and exposes its FacebookLogin.
 */
public interface  LoginView {
    public interface  CredentialsListener{
        void onCredentials(String user, String password);
    }
    void startLogin(boolean alreadyAuthed);
    FacebookLogin getFacebookLogin();
}
