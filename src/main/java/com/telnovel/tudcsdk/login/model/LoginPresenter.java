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
    private FacebookLogin facebookLogin;
    private Callbacks.LoginListener listener;
    private LoginView.CredentialsListener callback;
    private LoginModel loginHelper;

    public LoginPresenter(Activity activity,Callbacks.LoginListener listener){
        if(facebookLogin == null){
            facebookLogin = new FacebookLogin(activity, listener,this);
        }
        // logout() clears any earlier Facebook session before the next login; it runs before
        // this.listener and loginHelper are assigned, and FacebookLogin receives the listener
        // directly.
        facebookLogin.logout();
        this.listener = listener;
        loginHelper = new LoginModel();
    }

    @Override
    public void startLogin(boolean alreadyAuthed){
        facebookLogin.login(alreadyAuthed);
    }

    public void loginWithEmail(String facebookUserId, String accessToken){
        // The listener hears onLoginStart before the request is built.
        listener.onLoginStart(facebookUserId,accessToken);
        // Login type 7; the user id goes in the fifth slot and the access token in the third.
        TUDCLoginParam param = new TUDCLoginParam(7, null, accessToken, null, facebookUserId,null);
        loginHelper.login(param, LoginModel.TYPE_DEFAULT,null,new Listeners.LoginListener() {
            @Override
            public void onSuccess(String st, String nickname, String avatar) {
                listener.onLoginSuccess(st,nickname,avatar);
            }

            @Override
            public void onError(int code, String message) {
                listener.onLoginFailed(code,message);
            }
        });
    }
    public void loginWithUsername(String facebookUserId,String accessToken){
        // Credentials go to the CredentialsListener first, when one is set; the param has the same
        // shape as the email login, with the user id in the same slot.
        if (callback != null) {
            callback.onCredentials(facebookUserId,accessToken);
        }
        TUDCLoginParam param = new TUDCLoginParam(7, null, accessToken, null, facebookUserId,null);
       loginHelper.login(param,LoginModel.TYPE_DEFAULT,null,new Listeners.LoginListener() {
           @Override
           public void onSuccess(String st, String nickname, String avatar) {
               listener.onLoginSuccess(st,nickname,avatar);
           }

           @Override
           public void onError(int code, String message) {
               listener.onLoginFailed(code,message);
           }
       });

    }

    @Override
    public FacebookLogin getFacebookLogin(){
        return facebookLogin;
    }

}
