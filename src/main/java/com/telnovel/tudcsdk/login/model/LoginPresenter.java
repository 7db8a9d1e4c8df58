package com.telnovel.tudcsdk.login.model;

import android.app.Activity;

import com.telnovel.tudcsdk.login.facebook.FacebookLogin;
import com.telnovel.tudcsdk.login.model.callback.Callbacks;
import com.telnovel.tudcsdk.login.model.listener.Listeners;
import com.telnovel.tudcsdk.midcore.param.TUDCLoginParam;

/**
 * Routes email and username logins to the login service and forwards each result unchanged to the
 * LoginListener.
 */
public class LoginPresenter implements  LoginView {
    private final String tag = LoginPresenter.class.getSimpleName();
    private LoginService loginModel;
    private FacebookLogin accountModel;
    private Callbacks.LoginListener listener;
    private LoginView.CredentialsListener callback;
    private LoginModel loginHelper;

    public LoginPresenter(Activity activity,Callbacks.LoginListener listener){
        if(accountModel == null){
            accountModel = new FacebookLogin(activity, listener,this);
        }
        // logout() clears any earlier Facebook session before the next login; it runs before
        // this.listener and loginHelper are assigned, and FacebookLogin receives the listener
        // directly.
        accountModel.logout();
        this.listener = listener;
        loginHelper = new LoginModel();
    }

    @Override
    public void setAutoLogin(boolean autoLogin){
        accountModel.login(autoLogin);
    }

    public void loginWithEmail(String email, String pwd){
        // The listener hears onLoginStart before the request is built.
        listener.onLoginStart(email,pwd);
        // Login type 7; the email goes in the fifth slot and the password in the third.
        TUDCLoginParam param = new TUDCLoginParam(7, null, pwd, null, email,null);
        loginHelper.login(param, LoginModel.TYPE_DEFAULT,null,new Listeners.LoginListener() {
            @Override
            public void onSuccess(String openId, String mAccessToken, String email) {
                listener.onLoginSuccess(openId,mAccessToken,email);
            }

            @Override
            public void onError(int code, String message) {
                listener.onLoginFailed(code,message);
            }
        });
    }
    public void loginWithUsername(String username,String pwd){
        // Credentials go to the CredentialsListener first, when one is set; the param has the same
        // shape as the email login, with the username in the email slot.
        if (callback != null) {
            callback.onCredentials(username,pwd);
        }
        TUDCLoginParam param = new TUDCLoginParam(7, null, pwd, null, username,null);
       loginHelper.login(param,LoginModel.TYPE_DEFAULT,null,new Listeners.LoginListener() {
           @Override
           public void onSuccess(String openId, String mAccessToken, String email) {
               listener.onLoginSuccess(openId,mAccessToken,email);
           }

           @Override
           public void onError(int code, String message) {
               listener.onLoginFailed(code,message);
           }
       });

    }

    @Override
    public FacebookLogin getAccountModel(){
        return accountModel;
    }

}
