/*
 * Starts a TUDC login through the native-core wrapper and turns its asynchronous result into a
 * user st for a Listeners.LoginListener. login stores the listener under a fresh UUID key and
 * passes a LoginContext as user data. onExtendedEvent reads that context back to recover the key,
 * type and parameters. On success, the type picks a follow-up chain (st request, account bind then
 * st, or phone-bind check then st), and the listener is answered at its end. A failure on a
 * handled flag is answered at once. loginStatus is a busy flag: a non-zero value blocks new logins
 * until a result resets it to 0.
 */
package com.telnovel.tudcsdk.login.model;

import android.text.TextUtils;

import com.telnovel.tudcsdk.R;
import com.telnovel.tudcsdk.TudcSdk;
import com.telnovel.tudcsdk.internal.MidCoreWrapper;
import com.telnovel.tudcsdk.login.model.callback.LoginCallbacks;
import com.telnovel.tudcsdk.login.model.listener.Listeners;
import com.telnovel.tudcsdk.midcore.callback.ExtendedEventCallback;
import com.telnovel.tudcsdk.midcore.param.TUDCLoginParam;
import com.telnovel.tudcsdk.utils.LogUtils2;

import java.util.HashMap;
import java.util.UUID;

public class LoginModel implements LoginService, ExtendedEventCallback {

    public static int TYPE_DEFAULT = 0; // 默认
    public static int TYPE_THIRD_PARTY = 1; // 第三方
    public static int TYPE_TOKEN = 2; // token

    /**
     * Holds the value returned by TUDCLogin. 0 means idle; any other value means a login is in
     * flight.
     */
    private int loginStatus = 0;

    /**
     * Holds only the latest listener. Results are found through pendingCallbacks by key, not
     * through this field.
     */
    Listeners.LoginListener callback;

    /**
     * Listeners keyed by request UUID; an entry is removed once its result is delivered, or at
     * once when the login does not start.
     */
    private HashMap<String, Object> pendingCallbacks;

    /**
     * Shared by the third-party bind step and the phone-bind check in onExtendedEvent.
     */
    BindModel bindModel;
    public LoginModel() {

        pendingCallbacks = new HashMap<>();
        bindModel = new BindModel();
    }

    @Override
    public int login(TUDCLoginParam param, int type, Object extra, Listeners.LoginListener callback) {

        // While loginStatus is non-zero, the call starts nothing, skips the listener and returns
        // the current status.
        if(loginStatus == 0) {
            // The key ties the later native result back to this call's listener in
            // pendingCallbacks.
            String key = UUID.randomUUID().toString();

            this.callback = callback;
            pendingCallbacks.put(key, this.callback);

            LoginContext context = new LoginContext(param, key, type);

            // 开始登录
            loginStatus = MidCoreWrapper.getTudcCenter().TUDCLogin(param, key, context, this);

            // A 0 from TUDCLogin means the login did not start. The entry is dropped, the listener
            // gets 4100 with an empty message, and the method returns 0.
            if(loginStatus == 0) {
                pendingCallbacks.remove(key);
                if(callback != null) {
                    callback.onError(4100, "");
                }
            }
        }

        return loginStatus;
    }

    @Override
    public void onExtendedEvent(int http_handle, int flag, int code, String msg, int connState, Object result, Object user_data) {

        LogUtils2.info("LoginModel", "LoginModel: TUDCOnResult" + " httpHandle =" + http_handle + " flag=" + flag + " code=" + code + " msg="
                + msg + " result:" + result + " user_data:" + user_data);

        // This is the fallback when user_data is not a LoginContext. Then key stays null and type
        // stays TYPE_DEFAULT, so no listener is answered below.
        TUDCLoginParam param = new TUDCLoginParam();

        String key = null;
        int type = 0;
        if(user_data != null && user_data instanceof LoginContext){
            LoginContext context = (LoginContext)user_data;
            param = context.param;
            key = context.key;
            type = context.loginType;
        }

        // Success with flags 6 to 10 or 13 starts a follow-up chain. Code 0 with any other flag
        // does nothing and leaves loginStatus unchanged.
        if(code == 0) {
            switch (flag) {
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 13:
                    if(!TextUtils.isEmpty(key)){

                        // requestId serves only the TUDCCheckIsBindPhone call after the type
                        // branch. That call runs for every type as soon as the chain has started,
                        // not after the chain finishes.
                        String requestId = UUID.randomUUID().toString();

                        // A default login goes straight to the st request. Its outcome answers the
                        // listener, removes the entry and sets loginStatus back to 0.
                        if(type == TYPE_DEFAULT) {
                            final String finalKey = key;
                            new UserStModel().requestToken(null, new LoginCallbacks.UserStCallback() {
                                @Override
                                public void onSuccess(String token, String userId, String userName) {
                                    Listeners.LoginListener listener = (Listeners.LoginListener)pendingCallbacks.get(finalKey);
                                    if (listener != null) listener.onSuccess(token, userId, userName);
                                    pendingCallbacks.remove(finalKey);
                                    loginStatus = 0;
                                }

                                @Override
                                public void onFailure(int errorCode, String msg) {
                                    Listeners.LoginListener listener = (Listeners.LoginListener)pendingCallbacks.get(finalKey);
                                    if (listener != null) listener.onError(errorCode, msg);
                                    pendingCallbacks.remove(finalKey);
                                    loginStatus = 0;
                                }
                            });
                        }else if(type == TYPE_THIRD_PARTY) {

                            // Maps the third-party type to the code used in the bind request, so
                            // FACEBOOK_TYPE becomes 1003. A type not listed keeps 0.
                            int sdkLoginType = 0;
                            switch (param.third_loginType){
                                case TUDCLoginParam.FACEBOOK_TYPE:
                                    sdkLoginType = 1003;
                                    break;
                                case TUDCLoginParam.GOOGLE_TYPE:
                                    sdkLoginType = 1002;
                                    break;
                                case TUDCLoginParam.TWITTER_TYPE:
                                    sdkLoginType = 1004;
                            }
                            final TUDCLoginParam loginParam = new TUDCLoginParam(sdkLoginType, param.email, param.email, null, param.token, param.token_secret, param.open_id, param.api_key, param.api_secret, null);
                            final String finalKey = key;
                            // Only a bind success carrying true continues to the st request. A
                            // success with false answers no one and leaves loginStatus as it is,
                            // while a bind failure answers the listener with the bind error.
                            bindModel.bindAccount(loginParam, null, new LoginCallbacks.BindCallback() {
                                @Override
                                public void onSuccess(boolean success) {
                                    if (success) {
                                        new UserStModel().requestToken(null, new LoginCallbacks.UserStCallback() {
                                            @Override
                                            public void onSuccess(String token, String userId, String userName) {
                                                Listeners.LoginListener listener = (Listeners.LoginListener)pendingCallbacks.get(finalKey);
                                                if (listener != null) listener.onSuccess(token, userId, userName);
                                                pendingCallbacks.remove(finalKey);
                                                loginStatus = 0;
                                            }

                                            @Override
                                            public void onFailure(int errorCode, String msg) {
                                                Listeners.LoginListener listener = (Listeners.LoginListener)pendingCallbacks.get(finalKey);
                                                if (listener != null) listener.onError(errorCode, msg);
                                                pendingCallbacks.remove(finalKey);
                                                loginStatus = 0;
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onFailure(int errorCode, String msg) {
                                    Listeners.LoginListener listener = (Listeners.LoginListener)pendingCallbacks.get(finalKey);
                                    if (listener != null) listener.onError(errorCode, msg);
                                    pendingCallbacks.remove(finalKey);

                                    loginStatus = 0;
                                }
                            });

                        }else if(type == TYPE_TOKEN){
                            final String finalKey = key;
                            // A token login needs a bound phone. A negative check answers the
                            // listener with 110008, a failed check answers with its own error, and
                            // only ok continues to the st request.
                            bindModel.checkBindPhone(new LoginCallbacks.CheckBindCallback() {
                                @Override
                                public void onSuccess(boolean ok, String phone, String email) {
                                    if(ok){
                                        new UserStModel().requestToken(null, new LoginCallbacks.UserStCallback() {
                                            @Override
                                            public void onSuccess(String token, String userId, String userName) {
                                                Listeners.LoginListener listener = (Listeners.LoginListener)pendingCallbacks.get(finalKey);
                                                if (listener != null) listener.onSuccess(token, userId, userName);
                                                pendingCallbacks.remove(finalKey);
                                                loginStatus = 0;
                                            }

                                            @Override
                                            public void onFailure(int errorCode, String msg) {
                                                Listeners.LoginListener listener = (Listeners.LoginListener)pendingCallbacks.get(finalKey);
                                                if (listener != null) listener.onError(errorCode, msg);
                                                pendingCallbacks.remove(finalKey);
                                                loginStatus = 0;
                                            }
                                        });
                                    }else{
                                        Listeners.LoginListener listener = (Listeners.LoginListener)pendingCallbacks.get(finalKey);
                                        if (listener != null) listener.onError(110008, "");
                                        pendingCallbacks.remove(finalKey);
                                        loginStatus = 0;
                                    }
                                }

                                @Override
                                public void onFailure(int errorCode, String msg) {
                                    Listeners.LoginListener listener = (Listeners.LoginListener)pendingCallbacks.get(finalKey);
                                    if (listener != null) listener.onError(errorCode, msg);
                                    pendingCallbacks.remove(finalKey);
                                    loginStatus = 0;
                                }
                            });
                         }
                        // 检查是否已绑定手机
                        MidCoreWrapper.getTudcCenter().TUDCCheckIsBindPhone(requestId, requestId, null);
                    }
                    break;

                default:
                    break;
            }
        }else if (code != 0) {

            // Any failure resets loginStatus at once, whatever the flag, so a new login can start
            // even when no listener is answered.
            loginStatus = 0;

            // Flag 11 is answered here only; the success branch does not handle it.
            switch (flag) {
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 13:
                    if(!TextUtils.isEmpty(key)){

                        String  finalMsg = msg;
                        // For code 4098, the native message is replaced by the localized
                        // signature-file text when an app context exists; otherwise msg is kept.
                        if(4098 == code){
                            if(TudcSdk.getAppContext() != null) {
                                finalMsg = TudcSdk.getAppContext().getResources().getString(R.string.signature_file_is_not_registered);
                            }
                        }

                        Listeners.LoginListener listener = (Listeners.LoginListener)pendingCallbacks.get(key);

                        if (listener != null) listener.onError(code, finalMsg);
                        pendingCallbacks.remove(key);
                    }

                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Passed through the native call as user_data, so the result can be matched to its key,
     * parameters and login type.
     */
    class LoginContext{
        public TUDCLoginParam param;
        public String key;
        public int loginType;

        LoginContext(TUDCLoginParam param, String key, int loginType){
            this.param = param;
            this.key = key;
            this.loginType = loginType;
        }
    }
}
