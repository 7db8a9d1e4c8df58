/*
 * Runs a Facebook sign-in through the Facebook SDK and hands the user id and access token to a
 * model-layer LoginPresenter. The constructor initializes the SDK if needed and fixes the read
 * permissions. Each login call creates a new CallbackManager, registers a callback on the shared
 * LoginManager and then starts the permission request. The host passes its activity results to the
 * manager from getCallbackManager, which is how the SDK delivers the LoginResult. Cancel and error
 * outcomes go to the Callbacks.LoginListener instead.
 */
package com.telnovel.tudcsdk.login.facebook;

import android.app.Activity;

import com.telnovel.tudcsdk.TudcSdk;
import com.telnovel.tudcsdk.login.model.LoginPresenter;
import com.telnovel.tudcsdk.login.model.callback.Callbacks;
import com.telnovel.tudcsdk.utils.LogUtils2;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FacebookLogin {

    private Activity activity;
    private CallbackManager callbackManager;

    private LoginManager loginManager;

    private List<String> permissions = Collections.emptyList();

    Callbacks.LoginListener listener;

    private LoginPresenter tokenListener;

    public FacebookLogin(Activity context, Callbacks.LoginListener callback, LoginPresenter tokenRequest){
        this.activity = context;
        this.listener = callback;

        // The SDK must be initialized before LoginManager is used, and it is initialized with the
        // application context rather than the activity.
        if(!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(TudcSdk.getAppContext());
        }

        tokenListener = tokenRequest;
        permissions = Arrays.asList ("email", "user_likes", "user_status", "user_photos", "user_birthday", "public_profile", "user_friends");
    }

    /**
     * isAlreadyAuthed picks where a success goes: true logs the user id and calls
     * loginWithUsername, false calls loginWithEmail. Both pass the user id and token, and both
     * report cancel and error the same way.
     */
    public void login(boolean isAlreadyAuthed){
        if(isAlreadyAuthed) {
            // getCallbackManager returns the manager from the latest call, so the host must fetch
            // it after login, not before.
            callbackManager = CallbackManager.Factory.create();
            getLoginManager().registerCallback(callbackManager, new FacebookCallback() {
                @Override
                public void onSuccess(Object o) {
                    handleLoginResult((LoginResult) o);
                }

                private void handleLoginResult(LoginResult o) {
                    AccessToken accessToken = o.getAccessToken();
                    String userId = accessToken.getUserId();
                    String token = accessToken.getToken();

                    LogUtils2.debug("Facebook_openid", userId);
                    tokenListener.loginWithUsername(userId, token);
                }

                @Override
                public void onCancel() {
                    listener.onCancel();
                }

                @Override
                public void onError(FacebookException e) {
                    // The error code is always -1, with the exception's message as text.
                    listener.onError(-1, e.getMessage().toString());
                }
            });
        }else{
            callbackManager = CallbackManager.Factory.create();
            getLoginManager().registerCallback(callbackManager, new FacebookCallback() {
                @Override
                public void onSuccess(Object o) {
                    handleLoginResult((LoginResult) o);
                }

                private void handleLoginResult(LoginResult o) {
                    AccessToken accessToken = o.getAccessToken();
                    String userId = accessToken.getUserId();
                    String token = accessToken.getToken();
                    tokenListener.loginWithEmail(userId, token);
                }

                @Override
                public void onCancel() {
                    listener.onCancel();
                }

                @Override
                public void onError(FacebookException e) {
                    listener.onError(-1, e.getMessage().toString());
                }
            });
        }

        // This runs after registration, so the callback is in place before the flow can finish.
        getLoginManager().logInWithReadPermissions(activity, permissions);
    }

    public void logout(){
        getLoginManager().logOut();
    }

    private LoginManager getLoginManager(){
        if(loginManager == null){
            loginManager = LoginManager.getInstance();
        }

        return loginManager;
    }

    /**
     * This is null until login has run at least once.
     */
    public CallbackManager getCallbackManager(){
        return callbackManager;
    }

    /**
     * Later login calls start the Facebook flow from this activity.
     */
    public void setActivity(Activity activty){
        this.activity = activty;
    }
}
