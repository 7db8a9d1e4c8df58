/*
 * Handles login for a view, and takes one of two paths depending on the mode passed to the
 * constructor. The mobile path asks the app's server which system an account belongs to. The TUDC
 * path checks the account through the TUDC SDK. Results are reported through the LoginView
 * callbacks, and subclasses supply the actual login, registration and reset-captcha steps that
 * these paths call when the account is not yet resolved. sendCaptcha sends SMS codes through
 * SmsSender. Every callback checks listener for null, so results that arrive after detachView are
 * dropped.
 */
package com.dalvotix.ui.presenter;

import android.content.Context;

import com.karaoke.boomsing.R;
import com.dalvotix.bean.MobileSource;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.midenix.songengine.utils.ValidationUtils;

public abstract class LoginPresenter {
    protected LoginView listener;
    private int mode;

    public interface LoginView{
        void showMessage(String message);

        void onError(int code, String message);

        void onCaptchaSent(int wait);

        void onCancel();

        void onTudcSuccess();

        void onMobileSuccess();
    }

    public LoginPresenter(int mode,LoginView listener) {
        this.mode = mode;
        this.listener = listener;
    }

    /**
     * For any other mode the call does nothing and no callback fires.
     */
    public void login(Context context,String countryCode,String account){
        // 4097: mobile login, 4112: TUDC login
        if(mode==4097){
            loginMobile(context,countryCode,account);
        }else if(mode==4112){
            loginTudc(context,countryCode,account);
        }
    }

    public void loginTudc(final Context context, final String countryCode, final String account){
        com.telnovel.tudcsdk.login.TudcLoginManager.getInstance().checkAccountExists(account,
                countryCode, new com.telnovel.tudcsdk.login.model.callback.LoginCallbacks.TudcLoginCallback() {
                    @Override
                    public void onSuccess(boolean isSuccess) {
                        // A failed check is not treated as an error. It falls through to
                        // registration with the same country code and account.
                        if(isSuccess){
                            if(listener!=null){
                                listener.onTudcSuccess();
                            }
                        }else{
                            performRegister(context,countryCode,account);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        if(listener!=null){
                            listener.showMessage(errorMsg);
                        }
                    }
                });
    }

    public void loginMobile(final Context context, final String countryCode, final String account){
        // The request runs on the io scheduler and its result is delivered on the Android main
        // thread, where the view callbacks run.
        ServiceManager.INS
                .getMideNixService()
                .getMobileSource(countryCode,account)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<MobileSource>() {
                    @Override
                    protected void onResponse(
                            ServerResponse<MobileSource> response) throws Exception {
                        // The returned source picks the path: "mobile" calls onMobileSuccess,
                        // "tudc" calls onTudcSuccess, and an empty or unknown source falls back to
                        // performLogin.
                        if(response.getCode()==0){
                            String source = response.getData().getSource();
                            if(ValidationUtils.isNonEmptyString(source)){
                                switch (source){
                                    case "mobile":
                                        if(listener!=null){
                                            listener.onMobileSuccess();
                                        }
                                        break;
                                    case "tudc":
                                        if(listener!=null){
                                            listener.onTudcSuccess();
                                        }
                                        break;
                                    default:
                                        performLogin(context,countryCode,account);
                                        break;
                                }
                            }else{
                                performLogin(context,countryCode,account);
                            }
                        }else{
                            // A non-zero server code shows the generic request-error text through
                            // showMessage, not onError.
                            if(listener!=null){
                                listener.showMessage(context.getString(R.string.sp_request_error));
                            }
                        }
                    }
                }, new ErrorConsumer(){
                    @Override
                    public void handleError(Throwable throwable) throws Exception {
                        if(listener!=null){
                            listener.showMessage(context.getString(R.string.sp_request_error));
                        }
                    }
                });
    }

    public abstract void performRegister(Context context, String countryCode, String account);

    public abstract void performLogin(Context context, String countryCode, String account);

    /**
     * Sends a password-reset captcha for the account in the given system (4097 the app's own,
     * 4112 TUDC) and reports onCaptchaSent with that system.
     */
    public abstract void sendResetCaptcha(Context context, String countryCode, String account, int system);



    /**
     * Parameter order here is phone then countryCode, which is the reverse of the login methods.
     */
    public void sendCaptcha(final Context context,String phone,String countryCode,int language){
        SmsSender.sendSms(phone, countryCode, language, new SmsSender.SmsCallback() {
            @Override
            public void onSent(int wait) {
                if(listener!=null){
                    listener.onCaptchaSent(wait);
                }
            }

            @Override
            public void onError(int errNo, int subErrNo, String errMsg) {
                if(listener!=null){
                    // Only errNo 4097 combined with subErrNo 10003 is replaced with the
                    // sp_captcha_frequency_fast text; every other failure passes the server's
                    // message through.
                    if(errNo==4097
                            &&subErrNo==10003){
                        listener.onError(errNo,context.getString(R.string.sp_captcha_frequency_fast));
                    }else{
                        listener.onError(errNo,errMsg);
                    }
                }
            }

            @Override
            public void onError(int errCode, Throwable t) {
                if(listener!=null){
                    listener.onError(errCode,context.getResources().getString(R.string.sp_request_error));
                }
            }
        });
    }

    /**
     * Requests still in flight keep running, but their callbacks no longer reach a view.
     */
    public void detachView(){
        this.listener = null;
    }
}
