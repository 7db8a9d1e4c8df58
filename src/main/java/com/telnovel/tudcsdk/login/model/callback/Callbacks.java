package com.telnovel.tudcsdk.login.model.callback;

import com.google.android.gms.common.ConnectionResult;
import com.telnovel.tudcsdk.login.region.model.Country;

import java.util.HashMap;

/**
 * Callbacks of TudcLoginManager's calls and of the sign-in helpers. A failure carries the SDK
 * error code and its message.
 */
public interface Callbacks {

    interface SmsCodeCallback {
        void onSuccess();
        void onFailure(int code, String msg);
    }

    interface VerifySmsCodeCallback {
        void onSuccess();
        void onFailure(int code, String msg);
    }

    interface ModifyPasswordCallback {
        void onSuccess();
        void onFailure(int code, String msg);
    }

    interface ResetPasswordCallback {
        void onSuccess();
        void onFailure(int code, String msg);
    }

    interface FindPasswordCallback {
        void onSuccess();
        void onFailure(int code, String msg);
    }

    interface FacebookVerifyCallback {
        void onSuccess();
        void onFailure(int code, String msg);
    }

    interface VerifyCallback {
        void onSuccess();
        void onFailure(int code, String msg);
    }

    /**
     * The answer of the app a ticket was shared with: its st, an error, or the cancel code it gave.
     */
    interface TudcLoginCallback {
        void onSuccess(String st, String nickname, String avatar);
        void onError(int code, String msg);
        void onCancel(int cancelCode);
    }

    /**
     * Facebook sign-in through the SDK: the Facebook user id and token first, then the SDK's st,
     * nickname and avatar, or why it failed.
     */
    interface LoginListener {
        void onLoginStart(String openId, String token);
        void onLoginSuccess(String st, String nickname, String avatar);
        void onLoginFailed(int code, String msg);
        void onCancel();
        void onError(int code, String msg);
    }

    interface GoogleLoginListener {
        void onAccountReceived(String email, String token, String openId);
        void onLoginSuccess(String st, String nickname, String avatar);
        void onLoginFailed(int code, String msg);
        void onSignInFailed();
        void onConnectionFailed(ConnectionResult result);
    }

    interface RegionCallback {
        void onRegionLoaded(HashMap<String, Country> regions);
    }
}
