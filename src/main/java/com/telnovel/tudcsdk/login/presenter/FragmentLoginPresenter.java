/*
 * Connects a LoginView to a session checker, BindModel, UserStModel and CloneTgtModel. BindModel
 * turns a session value into an st, and UserStModel serves token login. Model callbacks arrive
 * later and reach the view only while BasePresenter's weak reference still holds it. Activity
 * results must come in through onActivityResult for the session checker to receive them.
 */
package com.telnovel.tudcsdk.login.presenter;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.telnovel.tudcsdk.R;
import com.telnovel.tudcsdk.TudcSdk;
import com.telnovel.tudcsdk.login.model.AuthService;
import com.telnovel.tudcsdk.login.model.BindModel;
import com.telnovel.tudcsdk.login.model.CloneTgtModel;
import com.telnovel.tudcsdk.login.model.LoginSessionChecker;
import com.telnovel.tudcsdk.login.model.SessionContract;
import com.telnovel.tudcsdk.login.model.TokenCallback;
import com.telnovel.tudcsdk.login.model.TokenService;
import com.telnovel.tudcsdk.login.model.UserStModel;
import com.telnovel.tudcsdk.login.model.callback.LoginCallbacks;
import com.telnovel.tudcsdk.login.view.LoginView;

/**
 * Drives session login, token login and TGT cloning for a LoginView. Each model is created
 * on first use and reused afterwards.
 */
public class FragmentLoginPresenter extends BasePresenter<LoginView>{

    AuthService authService;
    TokenService tokenService;
    TokenCallback tgtCloner;
    /**
     * Created eagerly, so onActivityResult can forward to it even before loginWithFragment has
     * run.
     */
    SessionContract sessionChecker = new LoginSessionChecker();

    /**
     * Checks the session for this fragment. When logged in, the session value goes to BindModel,
     * and the st it returns reaches the view through onStReceived.
     */
    public void loginWithFragment(Fragment fragment){
        sessionChecker.checkLogin(fragment, new SessionContract.SessionListener() {
            @Override
            public void onLoggedIn(String value) {
                if(authService == null){
                    authService = new BindModel();
                }

                authService.requestLogin(value, null, new LoginCallbacks.StCallback() {
                    @Override
                    public void onSuccess(String token) {
                        // The view may have been cleared or collected by the time the result
                        // arrives; in that case nothing is delivered.
                        if(isViewAttached()) {
                            getView().onStReceived(token);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        if(isViewAttached()) {
                            getView().onError(errorCode, msg);
                        }
                    }
                });
            }

            @Override
            public void onLoggedOut() {
                // With no session, the view gets code -1 and a localized message instead of an st.
                if(isViewAttached()) {
                    getView().onError(-1, TudcSdk.getAppContext().getResources().getString(R.string.getToken_error_hiAccount));
                }
            }
        });
    }

    /**
     * Activity results reach the session checker only through this method.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        sessionChecker.onLoginResult(requestCode, resultCode, data);
    }

    /**
     * Token login reports failures through onLoginError, not onError, and reuses one UserStModel
     * across calls.
     */
    public void loginWithToken(){
        if(tokenService == null){
            tokenService = new UserStModel();
        }

        tokenService.requestToken(null, new LoginCallbacks.UserStCallback() {
            @Override
            public void onSuccess(String st, String nickname, String avatar) {
                if (getView() != null) {
                    getView().onSuccess(st, nickname, avatar);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if(getView() != null) {
                    getView().onLoginError(errorCode, msg);
                }
            }
        });
    }

    /**
     * Hands the package name to CloneTgtModel; nothing is reported back to the view from here.
     */
    public void cloneTgt(String packageName){
        if(tgtCloner == null){
            tgtCloner = new CloneTgtModel();
        }

        tgtCloner.onToken(packageName);
    }
}
