/*
 * Application entry point that, in the main process only, sets up networking, session, analytics,
 * audio and third-party SDKs, and exposes itself through getInstance. Below API 21 it first loads
 * the secondary dex. attachBaseContext compares the classes2.dex digest in the APK manifest with
 * the one saved for this version. If they differ, it starts LoadDexActivity and polls until the
 * saved digest matches or 10 seconds pass, then installs MultiDex. A Handler owned by the
 * application receives push data from the messaging service and turns it into unread counts or
 * analytics events. The application also listens for foreground and background changes to report
 * stats and take audio focus.
 */
package com.dalvotix;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;

import com.telnovel.tudcsdk.TudcSdk;
import com.facebook.soloader.SoLoader;
import com.karaoke.boomsing.R;
import com.dalvotix.app.AppSetup;
import com.dalvotix.common.AnalyticsTracker;
import com.dalvotix.common.CommonUtils;
import com.dalvotix.common.MessageCountManager;
import com.dalvotix.im.ImAdapter;
import com.dalvotix.network.RetroFactory;
import com.dalvotix.session.NationalityManager;
import com.dalvotix.session.UserSession;
import com.dalvotix.stats.AppForegroundMonitor;
import com.dalvotix.stats.StatsReporter;
import com.dalvotix.ui.LoadDexActivity;
import com.dalvotix.ui.user.LanguageActivity;
import com.dalvotix.utils.AppInfoUtil;
import com.dalvotix.utils.ChannelUtil;
import com.dalvotix.utils.LocalLogUtil;
import com.dalvotix.utils.SSAudioManager;
import com.midenix.songengine.utils.LogUtils;
import com.midenix.songengine.utils.ValidationUtils;

import java.util.Arrays;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class MainApplication extends Application implements AppForegroundMonitor.Listener {

    /**
     * 是否为 gaaoplus 构建
     */
    public static boolean isGaaoplusBuild = "com.karaoke.boomsing".toLowerCase().contains("gaaoplus");
    /**
     * The package name is a fixed string, so isGaaoplusBuild is false and isBoomsingBuild is true;
     * every flag below is derived from these two once, at class initialization.
     */
    public static boolean isBoomsingBuild = "com.karaoke.boomsing".toLowerCase().contains("boomsing");

    /**
     * The gaaoplus build is the one for India: the country is always IN, the user picks English or
     * Hindi, and location is not shown.
     */
    public static boolean isIndiaBuild = isGaaoplusBuild;
    /**
     * These four copy isIndiaBuild, so with the constant above they are all false; they are
     * non-final, so code elsewhere can change one without the others.
     */
    public static boolean multiLanguageEnabled = isIndiaBuild;
    public static boolean languageSelectEnabled = isIndiaBuild;
    public static boolean isLocationHidden = isIndiaBuild;
    public static boolean isRestrictedBuild = isIndiaBuild;
    /**
     * Boom Play sign-in and the Boom Play coin exchange belong to the boomsing build.
     */
    public static boolean hideBoomPlayLogin = !isBoomsingBuild;
    /**
     * With isBoomsingBuild true, this and hideBoomPlayLogin are both false.
     */
    public static boolean isExchangeHidden = !isBoomsingBuild;

    /**
     * Assigned only in onCreate of the main process, so getInstance returns null in secondary
     * processes and before onCreate runs.
     */
    private static MainApplication instance;

    /**
     * Cache for getAndroidId, filled on its first call.
     */
    private String deviceId;

    public static MainApplication getInstance() {
        return instance;
    }

    /**
     * Runs before onCreate. Only below API 21 does it handle the secondary dex: when the APK's
     * classes2.dex digest differs from the saved one it blocks in waitForDexLoad, logging any
     * failure rather than rethrowing, and then installs MultiDex whether or not the wait
     * succeeded.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Log.d("MideNixApplication", "attachBaseContext");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.d("MideNixApplication", "doDexopt");
            if (isDexUpdateNeeded(base)) {
                try {
                    waitForDexLoad(base);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            android.support.multidex.MultiDex.install(MainApplication.this);
        }
    }

    /**
     * Secondary processes have names of the form "package:suffix", so any colon marks a non-main
     * process; a null name, from a failed lookup, is treated as main.
     */
    public boolean isMainProcess() {
        String processName = MainApplication.getProcessName(MainApplication.this);
        Log.d("MideNixApplication", "processName: " + processName);
        return processName == null || !processName.contains(":");
    }

    /**
     * The preference file is named after the versionName, so a new version starts with the default
     * "" and any readable digest counts as new. A null digest, when the manifest or its
     * classes2.dex entry can't be read, yields false and skips the wait.
     */
    private boolean isDexUpdateNeeded(Context context) {
        String newDexVersion = readDexDigest(context);
        String currentDexVersion = context.getSharedPreferences(AppInfoUtil.getPackageInfo(context).versionName, Context.MODE_MULTI_PROCESS)
                .getString("dex2-SHA1-Digest", "");
        if (newDexVersion != null && !newDexVersion.equals(currentDexVersion)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the per-entry SHA1-Digest attribute for classes2.dex from the APK's JAR manifest. A
     * missing manifest or entry causes a null dereference that the catch turns into a null return;
     * the JarFile is closed in the finally block.
     */
    private String readDexDigest(Context context) {
        ApplicationInfo ai = context.getApplicationInfo();
        String source = ai.sourceDir;
        JarFile jar = null;
        try {
            jar = new JarFile(source);
            Manifest mf = jar.getManifest();
            Map<String, Attributes> map = mf.getEntries();
            Attributes attributes = map.get("classes2.dex");
            return attributes.getValue("SHA1-Digest");
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            if (jar != null) {
                try {
                    jar.close();
                } catch (Exception ignore) {
                }
            }
        }
        return null;
    }

    /**
     * Stores the current digest under the same file and key that isDexUpdateNeeded reads, which is
     * what ends the polling loop in waitForDexLoad. MODE_MULTI_PROCESS lets that loop see a write
     * made from another process.
     */
    public void saveDexDigest(Context context) {
        context.getSharedPreferences(AppInfoUtil.getPackageInfo(context).versionName, Context.MODE_MULTI_PROCESS)
                .edit()
                .putString("dex2-SHA1-Digest", readDexDigest(context))
                .apply();
    }

    /**
     * Finds this process's name by matching Process.myPid() against the running-process list.
     * Returns null when the service is unavailable, no entry matches, or any exception is thrown,
     * including from a null list.
     */
    public static String getProcessName(Context context) {
        try {
            int pid = Process.myPid();
            ActivityManager mActivityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            if (mActivityManager == null) {
                return null;
            }
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                    .getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        } catch (Exception ignore) {
        }
        return null;
    }

    /**
     * Starts LoadDexActivity, then polls isDexUpdateNeeded every 200 ms. It returns as soon as the
     * digests match, or after 10000 ms (about 50 polls); a timeout returns normally rather than
     * throwing.
     */
    public void waitForDexLoad(Context context) throws Exception {
        Intent intent = new Intent(context, LoadDexActivity.class);
        // NEW_TASK is required because the context here is the application, not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        //主进程等待 dex填充完毕

        long startTime = System.currentTimeMillis();
        final int MAX_WHILE_DUR = 10000;//毫秒，最多等待的时长

        while (isDexUpdateNeeded(context)) {
            try {
                if ((System.currentTimeMillis() - startTime) >= MAX_WHILE_DUR) {
                    return;
                }
                Thread.sleep(200);
            } catch (InterruptedException e) {

                // An interrupt is only logged; the loop keeps going until the deadline or a match.
                e.printStackTrace();
            }
        }
    }

    /**
     * Built with the no-argument constructor while the application object is created, so messages
     * run on that thread's looper. Each message's bundle holds type, source and redirectTo. The
     * four activity types raise unread counters for any source, while the user_ and topic_ types
     * log an analytics event only when source is "MainActivity".
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            if(data != null) {
                String type = data.getString("type");
                // Defaults to "" so the equals checks below never see a null source.
                String source = data.getString("source", "");
                String redirectTo = data.getString("redirectTo");
                MessageCountManager messageCountManager = MessageCountManager.getInstance(getApplicationContext());
                switch (type) {
                    case "friend_follow" :
                        messageCountManager.incrementFollowerCount();
                        break;
                    case "work_favourite" :
                        messageCountManager.incrementNoticeCount();
                        break;
                    case "work_comment" :
                        messageCountManager.incrementCommentCount();
                        break;
                    case "gift_send_for_work" :
                        messageCountManager.incrementGiftCount();
                        break;
                    case "user_active_1st" :
                        if(source.equals("MainActivity")) {
                            AnalyticsTracker.logEvent("works_collection_open_activate");
                        }
                        break;
                    case "user_active_sing" :
                        if(source.equals("MainActivity")) {
                            AnalyticsTracker.logEvent("ranking_open_activate_sing");
                        }
                        break;
                    case "user_active_listen" :
                        if(source.equals("MainActivity")) {
                            AnalyticsTracker.logEvent("picks_open_activate_listen");
                        }
                        break;
                    case "user_new_conversion" :
                        if(source.equals("MainActivity")) {
                            AnalyticsTracker.logEvent("song_list_open_conversion");
                        }
                        break;
                    case "user_new_7day" :
                        if(source.equals("MainActivity")) {
                            AnalyticsTracker.logEvent("song_list_open_sevendays");
                        }
                        break;
                    case "user_new_30day" :
                        if(source.equals("MainActivity")) {
                            AnalyticsTracker.logEvent("song_home_open_thirtydays");
                        }
                        break;
                    case "user_new_nextday" :
                        if(source.equals("MainActivity")) {
                            AnalyticsTracker.logEvent("song_home_open_nextday");
                        }
                        break;
                    // Both topic types fall through to the same event.
                    case "topic_announcement" :
                    case "topic_cover_of_day" :
                        if(source.equals("MainActivity")) {
                            AnalyticsTracker.logEvent("content_open_cover");
                        }
                        break;
                    case "topic_new_song" :
                        if(source.equals("MainActivity")) {
                            AnalyticsTracker.logEvent("song_details_open_newsong");
                        }
                        break;
                }

                if(source.equals("service")) {

                }

                if(source.equals("MainActivity")) {

                }

            }
            super.handleMessage(msg);
        }
    };

    public Handler getHandler() {
        return handler;
    }

    /**
     * Returns at once in any process other than the main one, so none of the setup below runs
     * there and instance stays null.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("MideNixApplication", "onCreate");
        if (!isMainProcess()) {
            return;
        }
        Log.d("MideNixApplication", "doOnCreate");

        // AppSetup.initialize runs before instance is assigned, so getInstance still returns null
        // inside that call.
        AppSetup.initialize(MainApplication.this);

        MainApplication.instance = this;

        RetroFactory.INS.setHttpClient(HttpClientFactory.createHttpClient(this));

        // 检查语言切换
        if (isGaaoplusBuild) {
            // Applies the saved language only on the gaaoplus build, which is false with the fixed
            // package name above.
            LanguageActivity.setAppLocale(MainApplication.this, MyPreference.INS.getSelfLanguage());
        }
        NationalityManager.getInstance().init(this);

        UserSession.getInstance();

        AnalyticsTracker.init(getApplicationContext());
        // record channel info here as userProperty
        String channel = ChannelUtil.getValue(getApplicationContext(), "CHANNEL");
        // prevent set userProperty of "channel" is null
        if(channel != null && !channel.isEmpty()) {
            AnalyticsTracker.setUserProperty("channel", channel);
        }

        // disable LogUtils.debug ...
        com.midenix.songengine.utils.LogUtils.setLogLevel("Error");

        LocalLogUtil.INS.log("increaseStartNumber");
        
        CommonUtils.recordAppStart(this);

        // SoLoader is set up here only up to API 17.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            SoLoader.init(getApplicationContext(), false);
        }
        // Registers this object, so onAppForeground and onAppBackground start receiving changes.
        AppForegroundMonitor.getInstance(this).register(this);

        SSAudioManager.INS.initAudioManager(this);

        // Stats reporting starts only when the process name equals one of these two names exactly.
        String processName = getProcessName(this);
        if(processName != null && (processName.equals("com.karaoke.midenix") ||
                processName.equals("com.karaoke.midenix.test"))) {
            StatsReporter.start();
            StatsReporter.reportLaunch();
        }

        // init tudc sdk
        TudcSdk.setDebugOpen(false);
        String appId = getResources().getString(R.string.tudc_app_id);
        // The SDK channel is the configured app id with "_googleplay" appended.
        TudcSdk.setChannel(appId + "_googleplay");
        TudcSdk.setServerUrlType(TudcSdk.modePre);
        // Both callbacks only log, so an initialization error does not stop the rest of onCreate.
        TudcSdk.init(this.getApplicationContext(), new TudcSdk.InitCallback() {
			@Override
			public void onInitSuccess() {
				LogUtils.debug(getClass().getSimpleName(), "onInitilized");
				
			}
			
			@Override
			public void onInitError(String[] msg) {
				LogUtils.debug(getClass().getSimpleName(), "onPermissionError " + Arrays.toString(msg));
			}
        	
        });

        ImAdapter.INS.init(this);
    }

    /**
     * Called on each return to the foreground, so audio focus is requested again every time.
     */
    @Override
    public void onAppForeground() {
        StatsReporter.reportResume();
        /**
         * 获得系统音频管理权限
         * */
        SSAudioManager.INS.requestAudioFocus(this);
    }

    @Override
    public void onAppBackground() {
        StatsReporter.reportPause();
    }

    /**
     * Looks for the id in the field, then in preferences, then in ANDROID_ID, persisting what it
     * finds. A null ANDROID_ID is stored too, and the lookup repeats on the next call. Not named
     * getDeviceId: Context.getDeviceId() returns int since API 34.
     */
    public String getAndroidId() {
        if (!ValidationUtils.isNonEmptyString(deviceId)) {
            deviceId = MyPreference.INS.getDeviceId();
            if (!ValidationUtils.isNonEmptyString(deviceId)) {
                deviceId = Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                MyPreference.INS.setDeviceId(deviceId);
            }
        }
        return deviceId;
    }
}
