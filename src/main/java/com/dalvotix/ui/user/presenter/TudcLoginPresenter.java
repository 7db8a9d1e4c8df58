package com.dalvotix.ui.user.presenter;

import com.telnovel.tudcsdk.TudcSdk;
import com.telnovel.tudcsdk.login.TudcLoginManager;
import com.telnovel.tudcsdk.login.model.callback.LoginCallbacks;
import com.telnovel.tudcsdk.login.model.listener.Listeners;
import com.dalvotix.MyPreference;
import com.dalvotix.bean.LoginResponse;
import com.dalvotix.common.MideNixLocationManager;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.session.NationalityManager;

/**
 * Logs in through a TUDC account, then registers the returned ids with the server.
 */
public class TudcLoginPresenter extends SmsPresenter<TudcLoginPresenter.TudcLoginView> {

    public TudcLoginPresenter(TudcLoginView view) {
        super(view);
        // Read once here, so later changes to the selected nationality are not seen.
        this.nationality = NationalityManager.getInstance()
                .getSelected();
    }

    /**
     * The first attempt passes TudcSdk.getChannel(). On failure it falls back to loginWithAccount,
     * but only when checkNetwork(false) returns true; otherwise the message is reported.
     */
    public void loginWithOpenId(final String openId, final String sign, String signType){
        String country = "";
        if (nationality != null) {
            country = nationality.getDisplayCode();
        }
        TudcLoginManager.getInstance().loginWithTudcAccount(openId, country, sign, signType, TudcSdk.getChannel(), new LoginCallbacks.RegisterCallback() {
            @Override
            public void onSuccess(String userId, String verifyToken, String thirdOpenId) {
                // This local shadows the outer country. The login calls use the display code,
                // while the location name is looked up by country code.
                String country = "";
                if (nationality != null) {
                    country = nationality.getCountryCode();
                }
                MideNixLocationManager.getInstance()
                        .setTempName(NationalityManager.getInstance()
                                .getShortCodeByCountryCode(country));
                if (view != null) {
                    // Passes the original openId and sign along with the ids TUDC returned.
                    view.showRegisterSuccess(openId, sign, userId, verifyToken, thirdOpenId);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (TudcLoginManager.getInstance()
                        .checkNetwork(false)) {
                    loginWithTudc(openId, sign);
                } else {
                    if (view != null) {
                        view.showError(message);
                    }
                }
            }
        });
    }

    private void loginWithTudc(final String openId, final String sign){
        String country = "";
        if (nationality != null) {
            country = nationality.getDisplayCode();
        }
        TudcLoginManager.getInstance().loginWithAccount(openId, country, sign, new Listeners.LoginListener() {
            @Override
            public void onSuccess(String userId, String verifyToken, String thirdOpenId) {
                String country = "";
                if (nationality != null) {
                    country = nationality.getCountryCode();
                }
                MideNixLocationManager.getInstance()
                        .setTempName(NationalityManager.getInstance()
                                .getShortCodeByCountryCode(country));
                if (view != null) {
                    view.showRegisterSuccess(openId, sign, userId, verifyToken, thirdOpenId);
                }
            }

            @Override
            public void onError(int code, String message) {
                if (view != null) {
                    view.showError(message);
                }
            }
        });

    }

    /**
     * Sends the country code with the user id and verify token from login. Both failure paths hand
     * userId and verifyToken to showError(String, String).
     */
    public void registerAccount(final String userId, final String verifyToken, final String openId, final String account, final String sign) {
        String country = "";
        if (nationality != null) {
            country = nationality.getCountryCode();
        }
        ServiceManager.INS.getMideNixService().tudcRegister(country, userId, verifyToken, openId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<LoginResponse.DataBean>() {
                    @Override
                    protected void onResponse(ServerResponse<LoginResponse.DataBean> response) throws Exception {
                        if (response.getCode() == 0) {
                            // Shadows the parameter, so success reports the id from the server.
                            String userId = response.getData().getUserId();
                            // Stored before the view is told about the login.
                            MyPreference.INS.setTudcOpenId(response.getData().getTudcOpenid());
                            if (view != null) {
                                view.showLoginSuccess(userId, account, sign);
                            }
                        } else {
                            if (view != null) {
                                view.showError(userId, verifyToken);
                            }
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable throwable) throws Exception {
                        if (view != null) {
                            view.showError(userId, verifyToken);
                        }
                    }
                });

    }


    public interface TudcLoginView extends SmsView{
        void showError(String account, String sign);
        void showLoginSuccess(String userId, String account, String sign);
        void showRegisterSuccess(String openId, String sign,String userId, String verifyToken, String thirdOpenId);
    }

}
