/*
 * Registers a user by phone through the center. Once registration succeeds, it either fetches the
 * new user's st directly or first binds a third-party account and then fetches it. login stores
 * the caller's RegisterCallback under a random requestId and sends a ThirdPartRequest carrying
 * that id, the third-party param and the login type. onExtendedEvent reads that object back from
 * user_data, taking the key from its appId field. Flag 3 drives the registration chain through
 * UserStModel.requestToken, preceded by BindModel.bindAccount for third-party logins; flags 29 and
 * 31 answer send-code and check-code callbacks. The caller's RegisterCallback is removed once it
 * is answered.
 */
package com.telnovel.tudcsdk.login.model;

import android.text.TextUtils;

import com.telnovel.tudcsdk.R;
import com.telnovel.tudcsdk.TudcSdk;
import com.telnovel.tudcsdk.internal.MidCoreWrapper;
import com.telnovel.tudcsdk.internal.bean.ThirdPartParam;
import com.telnovel.tudcsdk.internal.bean.ThirdPartRequest;
import com.telnovel.tudcsdk.login.model.callback.LoginCallbacks;
import com.telnovel.tudcsdk.midcore.TUDCCenter;
import com.telnovel.tudcsdk.midcore.callback.ExtendedEventCallback;
import com.telnovel.tudcsdk.midcore.param.TUDCLoginParam;
import com.telnovel.tudcsdk.midcore.param.TUDCRegisterParam;
import com.telnovel.tudcsdk.utils.LogUtils2;

import java.util.HashMap;
import java.util.UUID;

public class RegisterModel implements ThirdPartLoginService, ExtendedEventCallback{
    private final String tag = "RegisterModel";
    private TUDCCenter center = MidCoreWrapper.getTudcCenter();
    /**
     * This is the key of the most recent registration, overwritten by every login that passes the
     * requestState gate.
     */
    private String requestId;

    /**
     * Allows one registration at a time. 0 means idle; any other value is what TUDCRegisterByPhone
     * returned. It goes back to 0 on any non-zero result code and after the success chain notifies
     * the caller, or at once when the registration has no caller to notify.
     */
    private int requestState = 0;//0-没有进行中的注册请求
    /**
     * Pending callbacks per flag, keyed by the id found in a ThirdPartRequest's appId. Of these
     * maps, login fills only registerCallbacks.
     */
    private HashMap<String, LoginCallbacks.SendCodeCallback> sendCodeCallbacks = new HashMap<>();
    private HashMap<String, LoginCallbacks.CheckCodeCallback> checkCodeCallbacks = new HashMap<>();
    private HashMap<String, LoginCallbacks.RegisterCallback> registerCallbacks = new HashMap<>();

    /**
     * callbacks
     */
    LoginCallbacks.RegisterCallback registerCallback;
    /**
     * Each of these fields is reassigned in onExtendedEvent to whatever callback was just looked
     * up; the maps decide who gets answered.
     */
    LoginCallbacks.SendCodeCallback sendCodeCallback;
    LoginCallbacks.CheckCodeCallback checkCodeCallback;

    /**
     * service
     */
    TokenService userStModel = new UserStModel();
    /**
     * Its bindAccount is used for the third-party bind that follows a successful registration.
     */
    private BindModel bindModel = new BindModel();

    /**
     * @param type        互联登录类型
     * @param captcha     验证码
     * @param cc          国家码  手机注册可传
     * @param channel     渠道
     * @param param       facebook/twitter/google获取的登陆参数
     */
    @Override
    public void login(int type, final String phone, final String password, final String captcha
            , final String lt, String ds, final String cc, final String channel, final ThirdPartParam param, Object extra, LoginCallbacks.RegisterCallback callback) {
        LogUtils2.i(tag, "---phone==" + phone + "----cc====" + cc);

        // While a registration is pending, further calls return without touching their callback.
        if (requestState == 0){
            //（手机邮箱）注册的回调id，完成后通知
            requestId = UUID.randomUUID().toString();
            // The callback is stored before the request is sent so the result can find it, and
            // removed again below if the center does not start the request.
            registerCallbacks.put(requestId, callback);
            ThirdPartRequest paramObj = new ThirdPartRequest(param, requestId, type);

            TUDCRegisterParam registerParam = new TUDCRegisterParam();
            registerParam.phone = phone;
            registerParam.password = password;
            registerParam.captcha = captcha;
            registerParam.lt = lt;
            registerParam.ds = ds;
            registerParam.cc = cc;
            registerParam.channel = channel;
            // The invite code is always sent empty.
            registerParam.invite_code = "";
            LogUtils2.d(tag, "Type:" + type);

            // 1:facebook, 2:google, 3:twitter
            if (type != 0) {
                // This is reached only for a non-zero type. regorigin then comes from param.type
                // rather than type, and stays unset for a null param or a param.type outside 1 to
                // 3.
                if (param != null) {
                    switch (param.type) {
                        case 1:
                            registerParam.regorigin="facebook";
                            LogUtils2.d(tag, "regorigin:facebook");
                            break;
                        case 2:
                            registerParam.regorigin="google";
                            LogUtils2.d(tag, "regorigin:google");
                            break;
                        case 3:
                            registerParam.regorigin="twitter";
                            LogUtils2.d(tag, "regorigin:twitter");
                            break;
                        default:
                            break;
                    }
                }
            }

            // Any non-zero return marks a registration as pending until the result chain resets
            // requestState.
            requestState  = center.TUDCRegisterByPhone(registerParam, requestId, paramObj, this);

            // A 0 return means nothing was started: the map entry goes, the caller gets 4100 with
            // an empty message, and requestState stays 0.
            if (requestState == 0){
                registerCallbacks.remove(requestId);
                if (callback != null) {
                    callback.onFailure(4100, "");
                }
            }
        }
    }

    @Override
    public void onExtendedEvent(int httpHandle, int flag, int code, String msg, int http_code, Object result, Object user_data) {
        LogUtils2.d(tag, "TUDCOnResult---httpHandle:" + httpHandle +"---flag:" + flag + "-----code:" + code
                + "-------msg:" + msg + "------http_code------result:" + result + "-------user_data:" + user_data);
        String key = null;
        int requestCode = 0;
        ThirdPartParam param = null;
        // Only a ThirdPartRequest yields a key. Anything else leaves key null, requestCode 0 and
        // param null, so no callback below is answered.
        if (user_data instanceof ThirdPartRequest){
            requestCode = ((ThirdPartRequest) user_data).requestCode;
            key = ((ThirdPartRequest) user_data).appId;
            param = ((ThirdPartRequest) user_data).params;
        }

        if (code == 0) {
            switch (flag) {
                case 3://注册
                    if (! TextUtils.isEmpty(key)) {
                        registerCallback = registerCallbacks.get(key);
                        if (registerCallback == null) {
                            registerCallbacks.remove(key);
                            requestState = 0;
                        } else {
                            // requestCode is the login type given to login(): 0, or a missing
                            // param, fetches the user st straight away, and other values first
                            // bind the third-party account.
                            if (requestCode == 0 || param == null){
                                if (userStModel != null){
                                    // key is assigned twice above, so it is copied into a final
                                    // local that the anonymous callbacks can capture.
                                    final String finalKey = key;
                                    userStModel.requestToken(null, new LoginCallbacks.UserStCallback() {
                                        @Override
                                        public void onSuccess(String st, String nickname, String avatar_url) {
                                            // The callback is looked up again by key rather than
                                            // reused, so only a caller whose map entry is still
                                            // present gets answered.
                                            if (!TextUtils.isEmpty(finalKey)) {
                                                registerCallback = registerCallbacks.get(finalKey);
                                                if (registerCallback != null) {
                                                    registerCallback.onSuccess(st, nickname, avatar_url);
                                                    registerCallbacks.remove(finalKey);
                                                }
                                            }
                                            requestState = 0;
                                        }

                                        @Override
                                        public void onFailure(int errorCode, String message) {
                                            if (!TextUtils.isEmpty(finalKey)) {
                                                registerCallback = registerCallbacks.get(finalKey);
                                                if (registerCallback != null) {
                                                    registerCallback.onFailure(errorCode, message);
                                                    registerCallbacks.remove(finalKey);
                                                }
                                            }
                                            requestState = 0;
                                        }
                                    });
                                }
                            }else {
                                String email = null;
                                int bindType = 0;
                                // param.type values 1, 2 and 3 map to bind types 1003, 1002 and
                                // 1004. Only case 2 carries an email, taken from param.gmail; any
                                // other type binds with type 0 and a null email.
                                switch (param.type) {
                                    case 1:
                                        bindType = 1003;
                                        break;
                                    case 2:
                                        bindType = 1002;
                                        email = param.gmail;
                                        break;
                                    case 3:
                                        bindType = 1004;
                                        break;
                                    default:
                                        break;
                                }

                                // email fills the second and third arguments, and the remaining
                                // values come straight from param.
                                TUDCLoginParam loginparm = new TUDCLoginParam(
                                        bindType,
                                        email,
                                        email,
                                        null,
                                        param.token,
                                        param.token_secret,
                                        param.open_id,
                                        param.api_key,
                                        param.api_secret,
                                        null);
                                final String finalKey = key;
                                // The bind result comes back through BindModel's own request maps.
                                // On success a fresh UserStModel fetches the st, and on failure
                                // the caller receives the bind's error.
                                bindModel.bindAccount(loginparm, null, new LoginCallbacks.BindCallback() {
                                    @Override
                                    public void onSuccess(boolean isSuccess) {
                                        // BindModel's success path only ever passes true, so a
                                        // bind answered there always moves on to the st fetch.
                                        if (isSuccess) {
                                            UserStModel userStModel = new UserStModel();
                                            userStModel.requestToken(null, new LoginCallbacks.UserStCallback() {
                                                @Override
                                                public void onSuccess(String st, String nickname, String avatar_url) {
                                                    if (!TextUtils.isEmpty(finalKey)) {
                                                        registerCallback = registerCallbacks.get(finalKey);
                                                        if (registerCallback != null) {
                                                            registerCallback.onSuccess(st, nickname, avatar_url);
                                                            registerCallbacks.remove(finalKey);
                                                        }
                                                    }
                                                    requestState = 0;
                                                }

                                                @Override
                                                public void onFailure(int errorCode, String message) {
                                                    if (!TextUtils.isEmpty(finalKey)) {
                                                        registerCallback = registerCallbacks.get(finalKey);
                                                        if (registerCallback != null) {
                                                            registerCallback.onFailure(errorCode, message);
                                                            registerCallbacks.remove(finalKey);
                                                        }
                                                    }
                                                    requestState = 0;
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void onFailure(int errorCode, String message) {
                                        if (!TextUtils.isEmpty(finalKey)) {
                                            registerCallback = registerCallbacks.get(finalKey);
                                            if (registerCallback != null) {
                                                registerCallback.onFailure(errorCode, message);
                                                registerCallbacks.remove(finalKey);
                                            }
                                        }
                                        requestState = 0;
                                    }
                                });

                            }
                        }
                    }
                    break;
                // Send-code success is answered only if a callback was stored under the key; login
                // adds none to this map.
                case 29://发送验证码
                    if (!TextUtils.isEmpty(key)) {
                        sendCodeCallback = sendCodeCallbacks.get(key);
                        if (sendCodeCallback != null) {
                            sendCodeCallback.onSuccess();
                        }
                        sendCodeCallbacks.remove(key);
                    }
                    break;
                case 31://校验验证码
                    if (!TextUtils.isEmpty(key)) {
                        checkCodeCallback = checkCodeCallbacks.get(key);
                        if (checkCodeCallback != null) {
                            checkCodeCallback.onSuccess();
                        }
                        checkCodeCallbacks.remove(key);
                    }
                    break;
                default:
                    break;
            }
        } else {
            // Any failure code on any flag clears requestState. A failed flag 29 or 31 event
            // therefore also lets a new registration start.
            requestState = 0;
            // For 4098, the message becomes the localized signature_file_is_not_registered string
            // when an app context exists.
            if (4098 == code) {
                if (TudcSdk.getAppContext() != null) {
                    msg = TudcSdk.getAppContext().getResources().getString(R.string.signature_file_is_not_registered);
                }
            }

            switch (flag) {
                case 3:
                    // A failed registration answers the caller directly, with no st fetch or bind.
                    if (!TextUtils.isEmpty(key)) {
                        registerCallback = registerCallbacks.get(key);
                        if (registerCallback != null) {
                            registerCallback.onFailure(code, msg);
                        }
                        registerCallbacks.remove(key);
                    }
                    break;
                case 29:
                    if (!TextUtils.isEmpty(key)) {
                        sendCodeCallback = sendCodeCallbacks.get(key);
                        if (sendCodeCallback != null) {
                            sendCodeCallback.onFailure(code, msg);
                        }
                        sendCodeCallbacks.remove(key);
                    }
                    break;
                case 31:
                    if (!TextUtils.isEmpty(key)) {
                        checkCodeCallback = checkCodeCallbacks.get(key);
                        if (checkCodeCallback != null) {
                            checkCodeCallback.onFailure(code, msg);
                        }
                        checkCodeCallbacks.remove(key);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
