package com.telnovel.tudcsdk.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.telnovel.tudcsdk.login.model.ActivityResultHandler;
import com.telnovel.tudcsdk.login.model.AuthRequest;
import com.telnovel.tudcsdk.login.model.CheckExistModel;
import com.telnovel.tudcsdk.login.model.GoogleSignInHelper;
import com.telnovel.tudcsdk.login.model.LoginModel;
import com.telnovel.tudcsdk.login.model.LoginPresenter;
import com.telnovel.tudcsdk.login.model.LoginService;
import com.telnovel.tudcsdk.login.model.LoginView;
import com.telnovel.tudcsdk.login.model.PasswordContract;
import com.telnovel.tudcsdk.login.model.PasswordModel;
import com.telnovel.tudcsdk.login.model.RegisterModel;
import com.telnovel.tudcsdk.login.model.SmsCodeModel;
import com.telnovel.tudcsdk.login.model.SmsContract;
import com.telnovel.tudcsdk.login.model.ThirdPartLoginService;
import com.telnovel.tudcsdk.login.model.TwitterLoginHelper;
import com.telnovel.tudcsdk.login.model.callback.Callbacks.LoginListener;
import com.telnovel.tudcsdk.login.model.callback.Callbacks.ModifyPasswordCallback;
import com.telnovel.tudcsdk.login.model.callback.Callbacks.ResetPasswordCallback;
import com.telnovel.tudcsdk.login.model.callback.Callbacks.SmsCodeCallback;
import com.telnovel.tudcsdk.login.model.callback.Callbacks.TudcLoginCallback;
import com.telnovel.tudcsdk.login.model.callback.LoginCallbacks;
import com.telnovel.tudcsdk.login.model.callback.LoginCallbacks.RegisterCallback;
import com.telnovel.tudcsdk.login.model.listener.Listeners;
import com.telnovel.tudcsdk.midcore.param.TUDCLoginParam;
import com.telnovel.tudcsdk.utils.SdkUtils;
import com.facebook.internal.CallbackManagerImpl;

public class TudcLoginManager {

    private final String TAG = TudcLoginManager.class.getSimpleName();

    private static volatile TudcLoginManager instance;
    private LoginService tudcParamLogin;
    private AuthRequest tokenLogin;
    private SmsContract verificationLogin;
    private ThirdPartLoginService accountLogin;
    private PasswordContract phoneLogin;
    private LoginView authorizeFlow;
    private GoogleSignInHelper sdkAuthorizeLogin;
    private TwitterLoginHelper platformLogin;
    private ActivityResultHandler thirdPartAuthorize;
    private TudcLoginCallback shareTgtCallback;

    TudcLoginManager() {

    }

    public static TudcLoginManager getInstance() {
        if (instance == null) {
            synchronized (TudcLoginManager.class) {
                if (instance == null) {
                    instance = new TudcLoginManager();
                }
            }
        }
        return instance;
    }

    public void loginWithAccount(String mail, String password, String countryCode, Listeners.LoginListener callback) {
        SdkUtils.checkInitialized();
        if (tudcParamLogin == null) {
            tudcParamLogin = new LoginModel();
        }
        TUDCLoginParam param = new TUDCLoginParam(2, mail, countryCode, null, null, password);
        tudcParamLogin.login(param, LoginModel.TYPE_DEFAULT,null,callback);
    }

    public void loginWithCredentials(String username, String password,LoginCallbacks.TudcLoginCallback callback) {
        SdkUtils.checkInitialized();
        if (tokenLogin == null) {
            tokenLogin = new CheckExistModel();
        }
        tokenLogin.requestAuth(username, password, null, callback);
    }

    public void loginWithPhone(String phone, String countryCode, SmsCodeCallback callback) {
        SdkUtils.checkInitialized();
        if (verificationLogin == null) {
            verificationLogin = new SmsCodeModel();
        }
        verificationLogin.requestSmsCode(phone, countryCode, 1, null, callback);
    }

    public void loginWithTudcAccount(String phone, String email, String verificationCode, String username, String password, RegisterCallback callback) {
        SdkUtils.checkInitialized();
        if (accountLogin == null) {
            accountLogin = new RegisterModel();
        }
        accountLogin.login(0, phone, verificationCode, username, null, null, email, password, null, null, callback);
    }

    public void loginWithEmail(String email, String captcha, SmsCodeCallback callback) {
        SdkUtils.checkInitialized();
        if (verificationLogin == null) {
            verificationLogin = new SmsCodeModel();
        }
        verificationLogin.requestSmsCode(email, captcha, 3, null, callback);
    }

    public void loginWithThirdParty(String phone, String countryCode, String verificationCode, String newPassword, ResetPasswordCallback callback) {
        SdkUtils.checkInitialized();
        if (phoneLogin == null) {
            phoneLogin = new PasswordModel();
        }
        phoneLogin.resetPassword(phone, countryCode, verificationCode, newPassword, 3, null, null, callback);
    }

    public void loginWithSms(String phone, String verificationCode, ModifyPasswordCallback callback) {
        SdkUtils.checkInitialized();
        if (phoneLogin == null) {
            phoneLogin = new PasswordModel();
        }
        phoneLogin.modifyPassword(phone, verificationCode, null, null, callback);
    }

    public void startAuthorize(Activity context, LoginListener listener) {
        SdkUtils.checkInitialized();
        authorizeFlow = new LoginPresenter(context, listener);
        authorizeFlow.setAutoLogin(false);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (authorizeFlow != null && requestCode == CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()) {
            authorizeFlow.getAccountModel().getCallbackManager().onActivityResult(requestCode, resultCode, data);
        } else if (sdkAuthorizeLogin != null && requestCode == 10) {
            sdkAuthorizeLogin.handleSignInIntent(data);
        } else if (platformLogin != null && requestCode == 140) {
            platformLogin.onActivityResult(requestCode, resultCode, data);
        }
        if (com.telnovel.tudcsdk.internal.CallbackManagerImpl.RequestCodeOffset.Authorize.getRequestCode() == requestCode) {
            if (thirdPartAuthorize != null) {
                thirdPartAuthorize.handleActivityResult(requestCode, resultCode, data);
            }
        }

        if (com.telnovel.tudcsdk.internal.CallbackManagerImpl.RequestCodeOffset.ShareTgtAuthorize.getRequestCode() == requestCode) {
            String st = "";
            String errMsg = "";
            int cancelCode = 0;
            if(resultCode == Activity.RESULT_CANCELED) {
                if (data != null) {
                    cancelCode = data.getIntExtra("cancel_code", 0);
                }
                if (shareTgtCallback != null) {
                    shareTgtCallback.onCancel(cancelCode);
                }
            } else if (Activity.RESULT_OK == resultCode) {
                if (data != null) {
                    st = data.getStringExtra("loginresult");
                }
                if (TextUtils.isEmpty(st)) {
                    if (data != null) {
                        errMsg = data.getStringExtra("login_errmsg");
                    }
                    if (shareTgtCallback != null ) {
                        shareTgtCallback.onError(-1, errMsg);
                    }
                } else {
                    if (shareTgtCallback != null) {
                        shareTgtCallback.onSuccess(st, "", "");
                    }
                }
            }
        }
    }


    public boolean checkNetwork(boolean notify) {
        return  SdkUtils.hasValidTgt(notify);
    }

}
