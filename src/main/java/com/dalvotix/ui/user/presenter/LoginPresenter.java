/*
 * Logs a user in through two paths: a mobile-and-password request to getMideNixService().login,
 * and a TUDC password login through TudcLoginManager whose ticket is then exchanged through
 * loginTudc. Subclasses implement login and the two retry hooks. Certain error codes set flags on
 * a shared LoginAttempt and then call those hooks, and handleAttemptFlags turns the collected
 * flags into a registration or a password prompt. initNationality supplies the country codes;
 * while nationality is null, empty strings are sent. Every view call is guarded because detachView
 * may clear the view before an async result arrives.
 */
package com.dalvotix.ui.user.presenter;

import com.telnovel.tudcsdk.login.TudcLoginManager;
import com.telnovel.tudcsdk.login.model.listener.Listeners;
import com.dalvotix.MainApplication;
import com.dalvotix.MyPreference;
import com.dalvotix.bean.LoginResponse;
import com.dalvotix.bean.Nationalitie;
import com.dalvotix.common.CommonUtils;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.session.NationalityManager;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 登录逻辑 基类
 */

public abstract class LoginPresenter {

    /**
     * Set to null by detachView, so every callback checks it before use.
     */
    protected LoginView view;
    /**
     * Null until initNationality reads the current selection. The mobile and ticket requests take
     * its country code, and the TUDC SDK calls take its display code.
     */
    protected Nationalitie nationality;

    public LoginPresenter(LoginView view) {
        this.view = view;
    }

    /**
     * The view is updated only when both a selection and a view exist. A null selection leaves
     * nationality null, so later requests send empty codes.
     */
    public void initNationality() {
        nationality = NationalityManager.getInstance().getSelected();
        if (nationality != null && view != null) {
            view.showNationalityName(nationality.getName(), nationality.getDisplayCode());
        }
    }


    /**
     * Registration is requested only when both retryWithMobile and retryTudc are set. Every other
     * combination, including one that has only retryWithPassword or retryTudcAlt, leads to the
     * password prompt. For example, mobile code 10103 plus TUDC code 110002 gives registration,
     * while mobile code 10130 alone gives the password prompt.
     */
    protected void handleAttemptFlags(LoginAttempt attempt) {
        if (attempt.retryWithMobile && attempt.retryTudc) {
            if (view != null) {
                view.onRegistrationRequired();
            }
        } else {
            if (view != null) {
                view.onPasswordRequired();
            }
        }
    }

    /**
     * One instance travels through both login paths and the retry hooks, so later steps see the
     * outcomes of earlier ones. All flags start false.
     */
    class LoginAttempt {
        boolean retryWithMobile, retryWithPassword;
        boolean retryTudc, retryTudcAlt;
    }


    protected abstract void retryMobileLogin(String account, String password, LoginAttempt attempt);


    protected abstract void retryTudcLogin(String account, String password, LoginAttempt attempt);


    /**
     * The network call runs on the io scheduler and the result arrives on the main thread. Code 0
     * means success. Codes 10103 and 10130 each set one flag and go to retryMobileLogin. Any other
     * code shows the server message, and a transport failure calls showError(null).
     */
    protected void loginWithMobile(String account, String password, LoginAttempt attempt) {
        Map<String, String> params = new HashMap<>();
        final String countryCode = nationality != null ? nationality.getCountryCode() : "";
        params.put("mobile", account);
        params.put("password", password);
        params.put("countryCode", countryCode);
        ServiceManager.INS.getMideNixService()
                .login(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<LoginResponse.DataBean>() {
                    @Override
                    public void onResponse(ServerResponse<LoginResponse.DataBean> mobileLoginResponse) throws Exception {
                        if (mobileLoginResponse.getCode() == 0) {
                            String singUserId = mobileLoginResponse.getData().getUserId();
                            boolean isFirstLogin = mobileLoginResponse.getData().isIsNewUser();
                            // Records that the mobile path signed the user in; the TUDC path
                            // stores 4112 instead.
                            MyPreference.INS.setSpUserSystem(4097);
                            if(view != null){
                                // A mobile login has no nickname or avatar, so both are passed
                                // as null.
                                view.onLoginSuccess(singUserId, isFirstLogin, countryCode, null, null);
                            }
                            // Tracked even when the view has been detached, because the call sits
                            // outside the null check.
                            CommonUtils.trackOnce(MainApplication.getInstance(), "log_in_midenix_success");
                        } else if (mobileLoginResponse.getCode() == 10103) {
                            attempt.retryWithMobile = true;
                            retryMobileLogin(account, password, attempt);
                        } else if (mobileLoginResponse.getCode() == 10130) {
                            attempt.retryWithPassword = true;
                            retryMobileLogin(account, password, attempt);
                        } else {
                            if(view != null){
                                view.showError(mobileLoginResponse.getMessage());
                            }
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable t) throws Exception {
                        if(view != null){
                            view.showError(null);
                        }
                    }
                });
    }


    /**
     * TUDC 账号登录
     */
    protected void loginWithBoomplay(final String account, final String password, LoginAttempt attempt) {
        // The TUDC SDK gets the display code, while the server requests use the country code.
        final String displayCode = nationality != null ? nationality.getDisplayCode() : "";
        TudcLoginManager.getInstance().loginWithPassword(account, displayCode, password, new Listeners.LoginListener() {
            @Override
            public void onSuccess(String tudcTicket, String nickname, String avatar) {
                // A successful SDK login only yields a ticket; the app session comes from
                // exchanging that ticket in requestTudcLogin.
                requestTudcLogin(account, password, tudcTicket, nickname, avatar);
            }

            @Override
            public void onError(int code, String msg) {
                // Codes 110002 and 110001 set different flags but both go to retryTudcLogin. Any
                // other code shows the SDK's message.
                if (code == 110002) {
                    attempt.retryTudc = true;
                    retryTudcLogin(account, password, attempt);
                } else if(code == 110001) {
                    attempt.retryTudcAlt = true;
                    retryTudcLogin(account, password, attempt);
                }else {
                    if(view != null){
                        view.showError(msg);
                    }
                }
            }
        });
    }


    /**
     * On code 0 this stores the user-system value and the TUDC open id before notifying the view,
     * so the preferences already hold both when onLoginSuccess runs. Other codes show the server
     * message, and a transport failure shows null.
     */
    private void requestTudcLogin(final String account, final String password, String tudcTicket, String nickname,
                                  String avatar) {
        final String countryCode = nationality != null ? nationality.getCountryCode() : "";
        ServiceManager.INS.getMideNixService()
                .loginTudc(countryCode, account, password, tudcTicket)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<LoginResponse.DataBean>() {
                    @Override
                    protected void onResponse(ServerResponse<LoginResponse.DataBean> response) throws Exception {
                        if (response.getCode() == 0) {
                            String userId = response.getData().getUserId();
                            boolean isFirstLogin = response.getData().isIsNewUser();
                            MyPreference.INS.setSpUserSystem(4112);
                            MyPreference.INS.setTudcOpenId(response.getData().getTudcOpenid());
                            if(view != null){
                            // The nickname and avatar from the SDK pass through unchanged.
                            view.onLoginSuccess(userId, isFirstLogin, countryCode, nickname, avatar);
                            }
                            CommonUtils.trackOnce(MainApplication.getInstance(), "log_in_boomplay_success");
                        } else {
                            if(view != null) {
                                view.showError(response.getMessage());
                            }
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable t) throws Exception {
                        if(view != null) {
                            view.showError(null);
                        }
                    }
                });
    }


    public abstract void login(String account, String password);


    /**
     * In-flight requests still complete after this, but their results no longer reach a view;
     * nationality is kept.
     */
    public void detachView() {
        view = null;
    }


    /**
     * showError may receive null, which the presenters pass when a request failed without a server
     * message.
     */
    public interface LoginView {

        void showNationalityName(String name, String displayCode);

        void showError(String message);

        void onLoginSuccess(String userId, boolean firstLogin, String countryCode, String nickname, String avatar);

        void onRegistrationRequired();

        void onPasswordRequired();
    }

}
