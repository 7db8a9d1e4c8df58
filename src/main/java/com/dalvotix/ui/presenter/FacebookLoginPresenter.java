/*
 * Drives a Facebook login in two stages: the Tudc login manager handles the Facebook grant, then
 * the access token, plus a ticket when one exists, is exchanged with the app server through
 * thirdPartyLogin. onLoginStart stores the open id and token in fields, and onLoginSuccess or
 * onLoginFailed then calls loginWithFacebookToken, which reads that stored token, so it depends on
 * onLoginStart having run first. A loginInProgress flag and one loading dialog stop overlapping
 * attempts, and hideLoading clears both on each ending path: server success, server error, cancel
 * or grant error. The hosting screen must forward onActivityResult so the SDK can finish the
 * grant.
 */
package com.dalvotix.ui.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.karaoke.boomsing.R;
import com.midenix.songengine.utils.ValidationUtils;
import com.dalvotix.MyPreference;
import com.dalvotix.auth.AuthorityFactory;
import com.dalvotix.bean.ThirdLoginResponse;
import com.dalvotix.common.AnalyticsTracker;
import com.dalvotix.common.CommonUtils;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.session.UserSession;
import com.dalvotix.utils.DialogUtil;
import com.dalvotix.view.ProgressDialog;

import java.util.HashMap;
import java.util.Map;

public class FacebookLoginPresenter {

    /**
     * These profile and token fields are set only by the SDK callbacks and are kept across
     * attempts until a callback overwrites them.
     */
    private String accessToken; // facebook user access token
    private String facebookUserId;
    private String tudcTicket;
    private String nickname;
    private String avatar;
    private ProgressDialog loadingDialog;
    /**
     * True from the start of loginWithFacebook until hideLoading runs; while it is true, further
     * calls return at once.
     */
    private boolean loginInProgress = false;

    public void loginWithFacebook(final Activity activity, final LoginCallback listener) {
        if (loginInProgress) {  // to avoid starting multiple times accidentally
            return;
        }
        loginInProgress = true;
        // Only one dialog is kept; hideLoading dismisses it and nulls the field so the next
        // attempt shows a fresh one.
        if (loadingDialog == null) {
            loadingDialog = DialogUtil.showDialog(activity, activity.getString(R.string.sp_connecting_to_fb));
        }

        com.telnovel.tudcsdk.login.TudcLoginManager.getInstance().loginWithFacebook(activity, new com.telnovel.tudcsdk.login.model.callback.Callbacks.LoginListener() {
            @Override
            public void onLoginSuccess(String ticket, String fbNickName, String fbAvatar) {
                tudcTicket = ticket;
                nickname = fbNickName;
                avatar = fbAvatar;
                // Continues to the server login with the token stored earlier by onLoginStart(openId, token).
                loginWithFacebookToken(activity, listener);
            }

            @Override
            public void onLoginFailed(int errCode, String msg) {
                // A failed Tudc login still tries the server, using the access token already
                // stored and no new ticket.
                loginWithFacebookToken(activity, listener);
            }

            @Override
            public void onCancel() {
                Bundle bundle = new Bundle();
                bundle.putString("item_name", "cancel");
                AnalyticsTracker.logEvent("jsmd_facebook_grant_cancel", bundle);
                // hideLoading runs before the listener so loginInProgress is already false if the
                // listener starts a new login.
                hideLoading();
                // log
                CommonUtils.trackOnce(activity, "log_in_fb_auth_info_cancel");
                listener.onCancel();
            }

            @Override
            public void onError(int errCode, String msg) {
                Bundle bundle = new Bundle();
                // A null or empty SDK message is logged as "fail".
                bundle.putString("item_name", !ValidationUtils.isNonEmptyString(msg) ? "fail" : msg);
                AnalyticsTracker.logEvent("jsmd_facebook_grant_fail", bundle);
                hideLoading();
                // Logs out of the Facebook SDK session before reporting the failure.
                com.facebook.login.LoginManager.getInstance().logOut();
                //log
                CommonUtils.trackOnce(activity, "log_in_fb_auth_info_fail");
                listener.onFailed();
            }

            @Override
            public void onLoginStart(String openId, String token) {
                facebookUserId = openId;
                accessToken = token;

                // log ok
                CommonUtils.trackOnce(activity, "log_in_fb_auth_friend_success");
                CommonUtils.trackOnce(activity, "log_in_fb_auth_info_success");
            }
        });
    }

    /**
     * Sends the stored access token to the server; tudcTicket is added only when non-null, so a
     * request after onLoginFailed may carry the token alone. The call runs on the IO scheduler and
     * results arrive on the main thread, where the dialog is dismissed.
     */
    private void loginWithFacebookToken(final Context context, final LoginCallback listener) {
        Map<String, String> params = new HashMap<>();
        params.put("userAccessToken", accessToken);
        if (tudcTicket != null) {
            params.put("tudcTicket", tudcTicket);
        }
        ServiceManager.INS.getMideNixService().thirdPartyLogin("facebook", params)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<ThirdLoginResponse.ThirdLoginData>() {
                    @Override
                    protected void onResponse(ServerResponse<ThirdLoginResponse.ThirdLoginData> resp) throws Exception {
                        // Code 0 is success; any other code is reported with the generic
                        // request-error string, and the server's message is not shown.
                        if (resp.getCode() == 0) {
                            String userId = resp.getData().getUserId();
                            // Saves the new-user flag keyed by user id and makes that id the
                            // session's current user before the listener hears of success.
                            MyPreference.INS.setNewUserFlag(userId, resp.getData().isIsNewUser());
                            UserSession.getInstance().setCurrentUser(userId);

                            String respNickname = resp.getData().getNickname();
                            String respAvatar = resp.getData().getAvatar();
                            String tudcOpenId = resp.getData().getTudcOpenid();
                            MyPreference.INS.setTudcOpenId(tudcOpenId);

                            boolean isNewUser = resp.getData().isIsNewUser();
                            // fall back to the server's profile where the SDK gave none
                            if (!ValidationUtils.isNonEmptyString(nickname)) {
                                nickname = respNickname;
                            }
                            if (!ValidationUtils.isNonEmptyString(avatar)) {
                                avatar = respAvatar;
                            }
                            // With a Tudc open id the server's profile is used outright; without
                            // one the SDK values are used, each already filled from the server
                            // when empty. Example: SDK nickname empty, server "Ann", open id null
                            // gives "Ann"; SDK "Bo", server "Ann", open id non-null also gives
                            // "Ann".
                            String facebookName = tudcOpenId == null ? nickname : respNickname;
                            String facebookAvatar = tudcOpenId == null ? avatar : respAvatar;

                            hideLoading();
                            listener.onSuccess(isNewUser, facebookName, facebookAvatar);
                        } else {
                            String msg = context.getString(R.string.sp_request_error);
                            hideLoading();
                            listener.onError(msg);
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable e) throws Exception {
                        // A null or empty exception message falls back to the generic
                        // request-error string.
                        String msg = e.getMessage();
                        if (msg == null || msg.isEmpty()) {
                            msg = context.getResources().getString(R.string.sp_request_error);
                        }
                        hideLoading();
                        listener.onError(msg);
                    }
                });
    }

    private void hideLoading() {
        loginInProgress = false;
        DialogUtil.dismissDialog(loadingDialog);
        loadingDialog = null;
    }

    public void clearAuthListener(Context context) {
        AuthorityFactory.INS.getHandler(context, 4097).clearListener();
    }

    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        // Hands the activity result to the Tudc login manager so it can complete the Facebook
        // grant it started.
        com.telnovel.tudcsdk.login.TudcLoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * onSuccess gets the name and avatar chosen in loginWithFacebookToken; onCancel follows a
     * cancelled grant, onFailed a grant error, and onError any server-side failure with a message
     * to show.
     */
    public interface LoginCallback {
        void onSuccess(boolean isNewUser, String facebookUser, String facebookAvatar);

        void onCancel();

        void onError(String msg);

        void onFailed();
    }
}
