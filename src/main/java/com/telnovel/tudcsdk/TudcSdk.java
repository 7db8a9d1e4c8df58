/*
 * Holds the SDK's process-wide static state and runs its start-up. init records the context and
 * callback, reads app keys from the manifest meta-data, starts the middle core through
 * MidCoreWrapper and reports the result to the InitCallback. For an Application context it also
 * tracks foreground switches. Setters such as setChannel and setDebugOpen only store values, and
 * MidCoreWrapper reads the app id, channel and context from here while init runs, so those must be
 * in place before init is called.
 */
package com.telnovel.tudcsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.telnovel.tudcsdk.config.SdkConfig;
import com.telnovel.tudcsdk.internal.MidCoreWrapper;
import com.telnovel.tudcsdk.utils.LogUtils2;
import com.telnovel.tudcsdk.utils.SdkUtils;

/**
 * SDK的初始化入口，用于初始化Tudc SDK，之后才能使用Tudc提供的api。
 */
public final class TudcSdk {
    public final static String LOG_TAG = "TudcSdk";//日志标签
    public static int modeTest;
    public static int modePre = 2;
    public static int modeRelease = 3;
    public static int modeOffline = 4;

    /**
     * Null until init. MidCoreWrapper.initTudc calls methods on it through getAppContext, so init
     * must store it before the core starts.
     */
    private static Context appContext;

    /**
     * Base for activity request codes; CallbackManagerImpl adds a small offset per request type to
     * it.
     */
    private static int requestCodeBase = 0xAFB0;
    /**
     * readMetaData fills each of the five key fields only while it is still empty, so a value read
     * once survives later init calls.
     */
    private static String appId = "";
    private static String googleClientId = "";
    private static String facebookAppId = "";
    private static String twitterKey = "";
    private static String twitterSecret = "";
    private static InitCallback callback;
    private static PermissionHandler permissionHandler;

    private static boolean sdkEnabled = true;
    private static String channel = "";
    /**
     * Private and never assigned in this class, so isAuthUiEnabled returns false; MidCoreWrapper
     * uses it as has_auth_ui for all apps but the one package it compares against.
     */
    private static boolean authUiEnabled;


    /**
     * init sets this first, before the null check and the meta-data read.
     */
    private static Boolean initialized = false;
    /**
     * Written by init only after MidCoreWrapper.init returns: true when no permission was missing,
     * false otherwise.
     */
    private static Boolean initSuccess = false;

    // 处于前台的 Activity 数量
    private static int activeCount = 0;
    /**
     * 初始化TUDC SDK。
     *
     * @param applicationContext Android 应用程序的上下文
     * @param initCallback       SDK 初始化回调
     */
    public static synchronized void init(Context applicationContext, InitCallback initCallback) {
        callback = initCallback;
        appContext = applicationContext;
        initialized = true;
        SdkUtils.checkNotNull(applicationContext, "applicationContext");
        SdkUtils.requireTudcActivity(applicationContext);
        // Must run before the core starts, because MidCoreWrapper.initTudc copies getAppId into
        // the configuration it builds.
        readMetaData(applicationContext);

        // MidCoreWrapper.init runs in both branches. Only initSuccess differs, and the callback
        // receives onInitSuccess or onInitError accordingly.
        if (SdkUtils.requestMissingPermissions()) {
            // requestMissingPermissions returning true selects this branch, which the log and the
            // error text report as a missing permission.
            LogUtils2.info(LOG_TAG, "-sdkInitialize------NOT OK--Leak Permission");
            MidCoreWrapper.init(applicationContext);
            initSuccess = false;
            LogUtils2.info(LOG_TAG, "-MidCoreInitialize------NOT OK--");
            if (initCallback != null) {
                initCallback.onInitError(new String[]{"Leak Permission"});
            }

        } else {
            MidCoreWrapper.init(applicationContext);
            initSuccess = true;
            LogUtils2.info(LOG_TAG, "-sdkInitialize------OK-");
            LogUtils2.info(LOG_TAG, "-MidCoreInitialize------OK");
            if (initCallback != null) {
                initCallback.onInitSuccess();
            }
        }
        // Foreground tracking is registered only for an Application context; with any other
        // Context the server type is never re-sent on return to the foreground.
        if (applicationContext instanceof Application) {
            ((Application) applicationContext).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {
                    // activeCount counts activities started but not yet stopped, and going from 0
                    // to 1 means the app came to the foreground, so the current SdkConfig server
                    // type is pushed to the core. Example: two activities start (0 to 1 pushes, 1
                    // to 2 does not), then both stop (2 to 1, then 1 to 0 logs the background
                    // switch).
                    if (activeCount == 0) {
                        // do something when entering foreground
                        LogUtils2.debug(LOG_TAG, "----SWITCH--FRONT--------");
                        // The core may not exist yet, so the lookup is guarded and a null only
                        // gets logged.
                        if (MidCoreWrapper.getTudcCenter() != null) {
                            MidCoreWrapper.getTudcCenter().TUDCSetServerUrlType(SdkConfig.getServerUrlType());
                        } else {
                            LogUtils2.debug(LOG_TAG, "---MidCoreWrapper.getTUDCInstance()＝=null-------");
                        }

                    }
                    activeCount++;
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    activeCount--;
                    if (activeCount == 0) {
                        // do something when entering background
                        LogUtils2.info(LOG_TAG, "----SWITCH--BACKGROUND--------");

                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            });

        }
    }

    /**
     * Copies keys from the manifest meta-data into the static fields; it returns silently, leaving
     * every field unchanged, when the context is null, the package is not found or there is no
     * meta-data.
     */
    static void readMetaData(Context applicationContext) {
        if (applicationContext == null) {
            return;
        }

        ApplicationInfo ai = null;
        try {
            PackageManager pm = applicationContext.getPackageManager();
            ai = pm.getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }

        if (ai == null || ai.metaData == null) {
            return;
        }

        if (TextUtils.isEmpty(appId)) {
            Object appidStr = ai.metaData.get("com.telnovel.tudc.APPID");
            // Only a String is taken; a purely numeric manifest value arrives as an Integer and is
            // rejected with TudcsdkException, and any other type is ignored.
            if (appidStr instanceof String) {
                appId = (String) appidStr;
            } else if (appidStr instanceof Integer) {
                throw new TudcsdkException("App Ids cannot be directly placed in the manifest."
                        + "They must be placed in the string resource file.");
            }
        }

        // The other four keys follow the same rule without the Integer check: non-String values
        // are skipped silently.
        if (TextUtils.isEmpty(googleClientId)) {
            Object clientid = ai.metaData.get("com.google.server.clientId");
            if (clientid instanceof String) {
                googleClientId = (String) clientid;
            }
        }

        if (TextUtils.isEmpty(facebookAppId)) {
            Object facebookid = ai.metaData.get("com.facebook.sdk.ApplicationId");
            if (facebookid instanceof String) {
                facebookAppId = (String) facebookid;
            }
        }

        if (TextUtils.isEmpty(twitterKey)) {
            Object twitterKeyObj = ai.metaData.get("com.twitter.sdk.twitterKey");
            if (twitterKeyObj instanceof String) {
                twitterKey = (String) twitterKeyObj;
            }
        }

        if (TextUtils.isEmpty(twitterSecret)) {
            Object twitterSecretObj = ai.metaData.get("com.twitter.sdk.twitterSecret");
            if (twitterSecretObj instanceof String) {
                twitterSecret = (String) twitterSecretObj;
            }
        }
    }


    /**
     * 获取一个布尔值，指示是否已调用{@link #init}
     *
     * @return 布尔值，指示是否已调用{@link #init}。
     * @see #init
     */
    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static Boolean getInitSuccess() {
        return initSuccess;
    }


    /**
     * 设置是否开启debug模式
     * @param isOpen true-开启 false-关闭
     */
    public static synchronized void setDebugOpen(boolean isOpen) {
        // Only stores the flag in SdkConfig; MidCoreWrapper hands it to the core once, when the
        // core is created, so set it before init.
        SdkConfig.setDebugOpen(isOpen);
    }


    /**
     * 设置渠道号
     */
    public static synchronized void setChannel(String channel) {
        // Read here only by MidCoreWrapper.initTudc, so it must be set before init to be part of
        // the core configuration.
        TudcSdk.channel = channel;
    }

    /**
     * 获取渠道号
     *
     * @return channel
     */
    public static String getChannel() {
        return channel;
    }

    /**
     * 返回是否启用了默认的登录认证页面
     *
     * @return boolean
     */
    public static synchronized boolean isAuthUiEnabled() {
        return authUiEnabled;
    }

    /**
     * 初始化回调接口。
     */
    public interface InitCallback {
        /**
         * 调用{@link TudcSdk#init(Context, InitCallback)}成功后通知用户。
         */
        void onInitSuccess();

        /**
         * 调用{@link TudcSdk#init(Context, InitCallback)}失败时通知用户。
         *
         * @param error 错误描述信息
         */
        void onInitError(String[] error);
    }

    /**
     * Asks the host app for the permissions that init found missing.
     */
    public interface PermissionHandler {
        void requestPermissions(String[] permissions);
    }

    /**
     * Nothing sets a handler, so this is null and init reports missing permissions through its
     * log, onInitError and by leaving getInitSuccess false.
     */
    public static PermissionHandler getPermissionHandler() {
        return permissionHandler;
    }

    /**
     *
     * @return 请求码的基值，用于区分 TUDC Android SDK 活动的结果
     */
    public static int getRequestCodeBase() {
        // Goes through SdkUtils.checkInitialized first, so every request code from
        // CallbackManagerImpl passes that check too.
        SdkUtils.checkInitialized();
        return requestCodeBase;
    }

    /**
     *
     * @return 应用程序的上下文，已使用此值初始化{@link #init(Context, InitCallback)}方法
     * @see #init(Context, InitCallback)
     */
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * 获取当前设置的 TUDC APP ID。
     * @return TUDC APP ID
     */
    public static String getAppId(){
        return appId;
    }

    public static String getFacebookAppId() {
        return facebookAppId;
    }

    public static String getTwitterKey() {
        return twitterKey;
    }

    public static InitCallback getCallback() {
        return callback;
    }

    /**
     * 服务器类型设置
     * @param type 服务器类型
     */
    public static void setServerUrlType(int type) {
        // Only updates SdkConfig; the lifecycle callback sends the value to the core the next time
        // the app returns to the foreground.
        SdkConfig.setServerUrlType(type);
    }
}
