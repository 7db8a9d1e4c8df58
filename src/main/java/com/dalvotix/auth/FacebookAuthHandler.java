/*
 * Implements the permission flow on top of Facebook login. init sets up the SDK if needed and
 * registers one callback with LoginManager through a new CallbackManager. requestPermission
 * records the pending permission and starts a read or publish login from an Activity or support
 * Fragment, and the callback reports the result for that pending permission to the listener. The
 * host screen must pass its activity results to getCallbackManager() for the callback to fire,
 * while hasPermission only inspects the current access token.
 */
package com.dalvotix.auth;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.midenix.songengine.utils.LogUtils;

import java.util.Arrays;

/**
 * Facebook的登录授权管理器
 */

public class FacebookAuthHandler extends AuthHandler {
    /**
     * tag and pendingPermission get their initializer values after init has run, which works
     * because the callback reads them only later, when a result arrives.
     */
    private String tag = FacebookAuthHandler.class.getSimpleName();
    private CallbackManager callbackManager;
    /**
     * Holds the last requested permission, and every callback result is reported for it. A second
     * request made before the first finishes therefore relabels the first request's result.
     */
    private AuthPermission pendingPermission = null;
    // 回调
    private FacebookCallback<LoginResult> callback;

    public FacebookAuthHandler(Context context) {
        super(context);
    }

    @Override
    public void init(Context context) {
        // Facebook SDK 初始化
        if (!FacebookSdk.isInitialized()) {
            // Passes the application context, which outlives any activity handed in.
            FacebookSdk.sdkInitialize(context.getApplicationContext());
        }

        // 定义一个回调
        callback = new FacebookCallback<LoginResult>() {

            // Each branch forwards to whatever listener is set when the result arrives, not the
            // one set when the request was made.
            @Override
            public void onSuccess(LoginResult result) {
                if (listener != null) {
                    listener.onSuccess(pendingPermission);
                }
                LogUtils.debug(tag, "onSuccess");
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel(pendingPermission);
                }
                LogUtils.debug(tag, "onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                if (listener != null) {
                    listener.onError(pendingPermission, error.getMessage());
                }
                LogUtils.debug(tag, "onError");
            }
        };

        // 创建回调管理器
        callbackManager = CallbackManager.Factory.create();

        // Registration
        LoginManager.getInstance().registerCallback(callbackManager, callback);

    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    /**
     * True only when an unexpired token holds every string of the permission; the loop stops at
     * the first missing one. For example, FB_LOGIN with a token that grants email and
     * public_profile but not user_friends gives false, and having no token gives false.
     */
    @Override
    public boolean hasPermission(Object target, AuthPermission permission) {
        boolean state = false;
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null && !accessToken.isExpired()) {
            String[] permissions = permission.getParams();
            for (String aPermission : permissions) {
                if (accessToken.getPermissions().contains(aPermission)) {
                    state = true;
                } else {
                    state = false;
                    break;
                }
            }
        }
        return state;
    }

    @Override
    public void requestPermission(Object target, AuthPermission permission) {
        // Recorded before the switch, so the error paths below also leave it set.
        pendingPermission = permission;
        switch (permission) {
            case FB_LOGIN:
                // Only an Activity or a support-library Fragment can start the login; any other
                // target gets an immediate onError instead.
                if (target instanceof Activity) {
                    LoginManager.getInstance().logInWithReadPermissions((Activity) target, Arrays.asList(permission.getParams()));
                } else if (target instanceof Fragment) {
                    LoginManager.getInstance().logInWithReadPermissions((Fragment) target, Arrays.asList(permission.getParams()));
                } else {
                    if (listener != null) {
                        listener.onError(permission, "The obj must be activity or fragment");
                    }
                }
                break;
            // Publish permissions use the publish login call, with the same rules for the target.
            case FB_PUBLISH:
                if (target instanceof Activity) {
                    LoginManager.getInstance().logInWithPublishPermissions((Activity) target, Arrays.asList(permission.getParams()));
                } else if (target instanceof Fragment) {
                    LoginManager.getInstance().logInWithPublishPermissions((Fragment) target, Arrays.asList(permission.getParams()));
                } else {
                    if (listener != null) {
                        listener.onError(permission, "The obj must be activity or fragment");
                    }
                }
                break;
            // Reached only by a constant with no case above, which then gets onError.
            default:
                if (listener != null) {
                    // 没有权限请求
                    listener.onError(permission, "Dont have the permission auth");
                }
                break;
        }

    }


    /**
     * Logs out of Facebook through LoginManager without notifying the listener.
     */
    @Override
    public void logout() {
        LoginManager.getInstance().logOut();
    }
}
