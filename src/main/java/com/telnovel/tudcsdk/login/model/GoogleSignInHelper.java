/*
 * Turns a Google sign-in result intent into an SDK login. handleSignInIntent extracts the account
 * through getSignInAccount, which already reports the received account or a sign-in failure to the
 * listener. It then sends the email, ID token and account id to LoginModel as login type 6 and
 * relays the login outcome to the same listener. Every listener call is skipped while the listener
 * field is null. Connection failures of the Google API client are relayed to that listener as
 * well.
 */
package com.telnovel.tudcsdk.login.model;

import android.content.Intent;

import com.telnovel.tudcsdk.login.model.callback.Callbacks;
import com.telnovel.tudcsdk.login.model.listener.Listeners;
import com.telnovel.tudcsdk.midcore.param.TUDCLoginParam;
import com.telnovel.tudcsdk.utils.LogUtils2;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInHelper implements GoogleApiClient.OnConnectionFailedListener{
    private LoginModel loginHelper = new LoginModel();
    private String lastIdToken;
    private Callbacks.GoogleLoginListener listener;

    public void handleSignInIntent(Intent data) {
        GoogleSignInAccount account = getSignInAccount(data);

        // A null account means no login is attempted; getSignInAccount has already done whatever
        // failure reporting applies.
        if (account != null) {
            lastIdToken = account.getIdToken();

            TUDCLoginParam param = new TUDCLoginParam(6, account.getEmail(),
                    account.getIdToken(), null, account.getId(),null);
            loginHelper.login(param, LoginModel.TYPE_DEFAULT,null,new Listeners.LoginListener() {
                @Override
                public void onSuccess(String st, String nickname, String avatar) {
                    if( listener != null){
                        listener.onLoginSuccess(st,nickname,avatar);
                    }
                }

                @Override
                public void onError(int code, String message) {
                    if( listener != null){
                        listener.onLoginFailed(code,message);
                    }
                }
            });
        }
    }

    // 获取账号
    GoogleSignInAccount getSignInAccount(Intent data) {
        // There are three outcomes. A null intent or an unsuccessful result calls onSignInFailed
        // and returns null. A successful result returns its account, and onAccountReceived fires
        // only when that account is non-null. A successful result without an account therefore
        // returns null and makes no listener call at all.
        if (data != null) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result != null && result.isSuccess()) {
                GoogleSignInAccount account = result.getSignInAccount();
                if (account != null) {
                    if(listener != null){
                        listener.onAccountReceived(account.getEmail(),account.getIdToken(),account.getId());
                    }
                    LogUtils2.info("getGoogleSignAccount", "gmail:" + account.getEmail() + "---openid:" + account.getId());
                }
                return account;
            }
            else {
                if(listener!=null) {
                    listener.onSignInFailed();
                }
            }

        }else {
            if(listener!=null) {
                listener.onSignInFailed();
            }
        }
        return null;
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if(listener != null){
            listener.onConnectionFailed(result);
        }
    }
}
