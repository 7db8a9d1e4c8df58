/*
 * Handles password change and logout for the account screen and reports results to an AccountView
 * that is supplied through the constructor and cleared with detach. The login type read from
 * MyPreference at construction picks how a password change runs. One type goes through
 * TudcLoginManager's callback. Another posts the old and new password to the MideNix service and,
 * on success, clears local data and sends a logout request whose result is ignored. Service
 * requests run on the io scheduler and deliver on the Android main thread, and every callback that
 * touches the view first checks it for null, so results arriving after detach are dropped.
 */
package com.dalvotix.ui.presenter;

import android.content.Context;

import com.telnovel.tudcsdk.login.TudcLoginManager;
import com.telnovel.tudcsdk.login.model.callback.Callbacks;
import com.karaoke.boomsing.R;
import com.dalvotix.MyPreference;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.session.UserSession;
import com.dalvotix.ui.user.SettingHomeActivity;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class AccountPresenter {
    /**
     * Set by the constructor and nulled by detach; every use is guarded so late callbacks after
     * detach do nothing.
     */
    private AccountView view;

    public AccountPresenter(AccountView view) {
        this.view = view;
    }

    /**
     * Field initializers run before the constructor body, so these values are read once when the
     * presenter is built; a later change of login type is not seen by this instance, and getUser()
     * is dereferenced immediately here.
     */
    private String mobile = UserSession.getInstance().getUser().getMobile();
    private int loginType = MyPreference.INS.getSpUserSystem();

    /**
     * Chooses the backend by loginType; for a value other than 4112 or 4097 the method returns
     * without a request and no view callback is made.
     */
    public void changePassword(final Context context, String oldPass, String newPass) {
        if (loginType == 4112) {
            TudcLoginManager.getInstance().changePassword(oldPass, newPass, new Callbacks.ModifyPasswordCallback() {
                @Override
                public void onSuccess() {
                    if (view != null) {
                        view.onPasswordChanged();
                    }
                }

                @Override
                public void onFailure(int errCode, String errMsg) {
                    if (view != null) {
                        // SDK error 112005 is shown with the localized old-password tip; any other
                        // code shows the message text the SDK supplied.
                        if(errCode == 112005){
                            view.showError(context.getString(R.string.sp_oldpass_error_tip));
                        } else {
                            view.showError(errMsg);
                        }
                    }
                }
            });
        } else if (loginType == 4097) {
            // The server reads the form keys oldPassword and password.
            Map<String, String> params = new HashMap<>();
            params.put("oldPassword", oldPass);
            params.put("password", newPass);
            ServiceManager.INS.getMideNixService()
                    .updatePassword(params).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ServerResponseConsumer<Object>() {
                        @Override
                        protected void onResponse(ServerResponse<Object> response) throws Exception {
                            // Code 0 is success, 10104 is shown with the old-password tip, and
                            // every other code, like a transport error, shows the generic request
                            // error.
                            int code = response.getCode();
                            if (code == 0) {
                                if (view != null) {
                                    view.onPasswordChanged();
                                }
                                // The local session is cleared before the server logout is sent,
                                // and that logout's response and error are both ignored, so the
                                // user ends up logged out locally even if the request fails.
                                SettingHomeActivity.clearLocalData();//退登
                                ServiceManager.INS.getMideNixService().logout()
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new ServerResponseConsumer<Object>() {
                                            @Override
                                            protected void onResponse(ServerResponse<Object> response) throws Exception {

                                            }
                                        }, new ErrorConsumer() {
                                            @Override
                                            public void handleError(Throwable e) throws Exception {

                                            }
                                        });
                            } else if (code == 10104) {
                                if (view != null) {
                                    view.showError(context.getString(R.string.sp_oldpass_error_tip));
                                }
                            } else {
                                if (view != null) {
                                    view.showError(context.getString(R.string.sp_request_error));
                                }
                            }
                        }
                    }, new ErrorConsumer() {
                        @Override
                        public void handleError(Throwable e) throws Exception {
                            if (view != null) {
                                view.showError(context.getString(R.string.sp_request_error));
                            }
                        }
                    });
        }
    }

    /**
     * Local data is cleared only when the server answers code 0; a non-zero code or a failed
     * request keeps the session and shows the logout error message instead.
     */
    public void logout(final Context context) {
        ServiceManager.INS.getMideNixService().logout()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<Object>() {
                    @Override
                    protected void onResponse(ServerResponse<Object> response) throws Exception {
                        if (response.getCode() == 0) {
                            SettingHomeActivity.clearLocalData();//退登
                            if (view != null) {
                                view.onLoggedOut();
                            }
                        } else {
                            if (view != null) {
                                view.showMessage(context.getResources().getString(R.string.sp_logout_error));
                            }
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable e) throws Exception {
                        if (view != null) {
                            view.showMessage(context.getResources().getString(R.string.sp_logout_error));
                        }
                    }
                });
    }

    /**
     * Call when the view goes away; requests already in flight still complete, but their results
     * are no longer delivered.
     */
    public void detach() {
        view = null;
    }

    /**
     * Results from the MideNix requests arrive on the main thread because those subscriptions
     * observe on AndroidSchedulers.mainThread(); the TudcLoginManager callbacks run on whatever
     * thread that SDK uses.
     */
    public interface AccountView {
        void onPasswordChanged();

        void onLoggedOut();

        void showError(String message);

        void showMessage(String message);
    }

}
