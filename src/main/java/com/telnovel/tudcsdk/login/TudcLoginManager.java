/*
 * Process-wide singleton facade over the login models. Each account operation first calls
 * SdkUtils.checkInitialized, then creates the model it needs on first use and keeps it in a field
 * for later calls, passing the caller's callback straight through. Facebook login instead builds a
 * new presenter on every call. The host must forward onActivityResult here. That method routes
 * results by request code to whichever helper field is set, and turns share-ticket replies into
 * calls on shareTgtCallback.
 */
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

    /**
     * volatile is what makes the double-checked locking in getInstance publish a fully constructed
     * object to other threads.
     */
    private static volatile TudcLoginManager instance;
    private LoginService loginModel;
    private AuthRequest existChecker;
    private SmsContract smsCodeModel;
    private ThirdPartLoginService registerModel;
    private PasswordContract passwordModel;
    private LoginView facebookLogin;
    private GoogleSignInHelper googleSignIn;
    private TwitterLoginHelper twitterLogin;
    private ActivityResultHandler authorizeResultHandler;
    private TudcLoginCallback shareTgtCallback;

    /**
     * The constructor is package-private, so code outside this package must go through
     * getInstance.
     */
    TudcLoginManager() {

    }

    /**
     * The outer check skips locking once the instance exists. The inner check, under the class
     * lock, stops two threads that both saw null from each creating an instance.
     */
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

    /**
     * The model is built once and reused by later calls to this method.
     */
    public void loginWithPassword(String phone, String countryCode, String password, Listeners.LoginListener callback) {
        SdkUtils.checkInitialized();
        if (loginModel == null) {
            loginModel = new LoginModel();
        }
        // The constructor arguments are positional: the leading 2, then phone, password, two nulls
        // and countryCode.
        TUDCLoginParam param = new TUDCLoginParam(2, phone, password, null, null, countryCode);
        loginModel.login(param, LoginModel.TYPE_DEFAULT,null,callback);
    }

    public void checkAccountExists(String phone, String countryCode,LoginCallbacks.TudcLoginCallback callback) {
        SdkUtils.checkInitialized();
        if (existChecker == null) {
            existChecker = new CheckExistModel();
        }
        existChecker.checkExists(phone, countryCode, null, callback);
    }

    public void sendSmsCode(String phone, String countryCode, SmsCodeCallback callback) {
        SdkUtils.checkInitialized();
        if (smsCodeModel == null) {
            smsCodeModel = new SmsCodeModel();
        }
        // sendSmsCode and sendEmailCode share this model and differ only in the target string and
        // the type argument: 1 here, 3 for email.
        smsCodeModel.requestSmsCode(phone, countryCode, 1, null, callback);
    }

    public void registerWithPhone(String phone, String countryCode, String password, String smsCode, String channel, RegisterCallback callback) {
        SdkUtils.checkInitialized();
        if (registerModel == null) {
            registerModel = new RegisterModel();
        }
        // The field is typed ThirdPartLoginService but holds a RegisterModel. The call passes 0
        // first and nulls in the unused positions.
        registerModel.login(0, phone, password, smsCode, null, null, countryCode, channel, null, null, callback);
    }

    public void sendEmailCode(String email, String countryCode, SmsCodeCallback callback) {
        SdkUtils.checkInitialized();
        if (smsCodeModel == null) {
            smsCodeModel = new SmsCodeModel();
        }
        smsCodeModel.requestSmsCode(email, countryCode, 3, null, callback);
    }

    public void resetPassword(String phone, String countryCode, String verificationCode, String newPassword, ResetPasswordCallback callback) {
        SdkUtils.checkInitialized();
        if (passwordModel == null) {
            passwordModel = new PasswordModel();
        }
        // resetPassword and changePassword share one PasswordModel, whichever of them runs first
        // creates it.
        passwordModel.resetPassword(phone, countryCode, verificationCode, newPassword, 3, null, null, callback);
    }

    public void changePassword(String oldPassword, String newPassword, ModifyPasswordCallback callback) {
        SdkUtils.checkInitialized();
        if (passwordModel == null) {
            passwordModel = new PasswordModel();
        }
        passwordModel.modifyPassword(oldPassword, newPassword, null, null, callback);
    }

    public void loginWithFacebook(Activity context, LoginListener listener) {
        SdkUtils.checkInitialized();
        // Each call replaces the stored presenter, and onActivityResult forwards only to the
        // stored one, so only the latest Facebook login receives its result.
        facebookLogin = new LoginPresenter(context, listener);
        facebookLogin.startLogin(false);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the first matching helper runs: Facebook, Google with request code 10, or Twitter
        // with 140. The Facebook request code comes from the Facebook SDK's CallbackManagerImpl.
        // The Authorize and ShareTgt checks below use the SDK's own class of the same name, which
        // is why they are fully qualified, and they run independently of the chain above.
        if (facebookLogin != null && requestCode == CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()) {
            facebookLogin.getFacebookLogin().getCallbackManager().onActivityResult(requestCode, resultCode, data);
        } else if (googleSignIn != null && requestCode == 10) {
            googleSignIn.handleSignInIntent(data);
        } else if (twitterLogin != null && requestCode == 140) {
            twitterLogin.onActivityResult(requestCode, resultCode, data);
        }
        if (com.telnovel.tudcsdk.internal.CallbackManagerImpl.RequestCodeOffset.Authorize.getRequestCode() == requestCode) {
            if (authorizeResultHandler != null) {
                authorizeResultHandler.handleActivityResult(requestCode, resultCode, data);
            }
        }

        // A cancel calls onCancel with cancel_code, or 0 without data. On OK, an empty st calls
        // onError(-1, errMsg), and errMsg is null when data lacks login_errmsg. A non-empty st
        // calls onSuccess(st, "", ""). Any other result code is ignored.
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


    /**
     * This forwards unchanged to SdkUtils.hasValidTgt.
     */
    public boolean hasValidTgt(boolean notify) {
        return  SdkUtils.hasValidTgt(notify);
    }

}
