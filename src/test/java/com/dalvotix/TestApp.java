package com.dalvotix;

import android.content.Context;
import android.os.Looper;

import io.reactivex.Scheduler;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * MainApplication as a new process of the app starts it. The tests start the app one time after
 * another in one JVM, where its singletons would outlive the app they were made for; on a device
 * each start is a new process. So before MainApplication's own start, this clears what a new
 * process would not have: the singletons the app makes on first use (a static field of their own
 * class), the state held by its enum singletons, and the libraries' defaults it shares; and the
 * network answers still on their way to an earlier start's screens never arrive.
 */
public class TestApp extends MainApplication {

    private static final String[] SINGLETONS = {
            "com.dalvotix.ui.common.GiftManager", "com.dalvotix.stats.AppForegroundMonitor",
            "com.dalvotix.ormlite.dao.DataStoreDao", "com.dalvotix.ormlite.dao.AccompanimentDao",
            "com.dalvotix.ormlite.dao.AdvertisementDao", "com.dalvotix.ormlite.dao.UserConfDao",
            "com.dalvotix.ormlite.dao.MessageRecommendDao", "com.dalvotix.ormlite.dao.UserAccompanimentDao",
            "com.dalvotix.ormlite.dao.LocalRecordDao", "com.dalvotix.ormlite.dao.WorkDownloadDao",
            "com.dalvotix.ormlite.dao.DataCacheDao", "com.dalvotix.ormlite.dao.AnnouncementDao",
            "com.dalvotix.ormlite.dao.UserDao", "com.dalvotix.ormlite.ModelHelper",
            "com.dalvotix.common.PlayDurationTracker", "com.dalvotix.common.MessageCountManager",
            "com.dalvotix.common.event.EventNotifier", "com.dalvotix.common.event.RequestFinishNotifier",
            "com.dalvotix.common.event.RefreshNotifier", "com.dalvotix.common.CommentManager",
            "com.dalvotix.common.ContentChangeTracker", "com.dalvotix.common.ActivityNavigator",
            "com.dalvotix.common.recommend.RecommendManager", "com.dalvotix.common.recommend.FlagStore",
            "com.dalvotix.common.SocialCallbackHolder", "com.dalvotix.common.MideNixLocationManager",
            "com.dalvotix.session.MyWorkCache", "com.dalvotix.session.UserSession",
            "com.dalvotix.session.CollabWorkCache", "com.dalvotix.session.PhotoManager",
            "com.dalvotix.session.NationalityManager", "com.telnovel.tudcsdk.login.TudcLoginManager",
            "com.telnovel.tudcsdk.internal.MidCoreWrapper", "org.greenrobot.eventbus.EventBus",
            "com.bumptech.glide.Glide", "com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper",
    };

    /**
     * Which start of the app this is: answers that the network brings to an earlier start's
     * screens are dropped, as a process that is gone gets none.
     */
    private static int start;

    /**
     * The app's main thread as RxJava reaches it: a subscription delivers only while the start
     * it was made in lasts.
     */
    private static final Scheduler MAIN = new Scheduler() {
        @Override
        public Worker createWorker() {
            final int madeIn = start;
            final Worker main = AndroidSchedulers.from(Looper.getMainLooper()).createWorker();
            return new Worker() {
                @Override
                public Disposable schedule(final Runnable run, long delay, TimeUnit unit) {
                    return main.schedule(new Runnable() {
                        @Override
                        public void run() {
                            if (madeIn == start) {
                                run.run();
                            }
                        }
                    }, delay, unit);
                }

                @Override
                public void dispose() {
                    main.dispose();
                }

                @Override
                public boolean isDisposed() {
                    return main.isDisposed();
                }
            };
        }
    };

    @Override
    public void onCreate() {
        start++;
        RxAndroidPlugins.setMainThreadSchedulerHandler(new Function<Scheduler, Scheduler>() {
            @Override
            public Scheduler apply(Scheduler scheduler) {
                return MAIN;
            }
        });
        try {
            for (String name : SINGLETONS) {
                Class<?> type = Class.forName(name, false, getClassLoader());
                for (Field field : type.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                        set(null, field, null);
                    }
                }
            }
            set(null, field("com.dalvotix.songengine.utils.PersistentCookieJar", "cookieStore"), null);
            set(null, field("com.dalvotix.common.AnalyticsTracker", "firebaseAnalytics"), null);
            set(com.google.firebase.iid.FirebaseInstanceId.getInstance(), field("com.google.firebase.iid.FirebaseInstanceId", "token"), null);
            set(null, field("com.dalvotix.update.UpdateDialog", "shown"), false);
            set(null, field("com.dalvotix.uploads.UploadThread", "uploading"), false);
            set(null, field("com.dalvotix.ui.common.WorkActionHelper", "lastWorkId"), null);
            ((Map<?, ?>) field("com.dalvotix.FlagCache", "flags").get(null)).clear();
            if (initialized(MyPreference.class)) {
                set(MyPreference.INS, field("com.dalvotix.MyPreference", "mPreferences"),
                        getSharedPreferences("sing_plus", Context.MODE_PRIVATE));
            }
            for (String service : new String[]{"imService", "mideNixService", "midenixServiceV4", "uploadService"}) {
                set(com.dalvotix.network.ServiceManager.INS, field("com.dalvotix.network.ServiceManager", service), null);
            }
            set(com.dalvotix.network.RetroFactory.INS, field("com.dalvotix.network.RetroFactory", "retrofitMap"), new HashMap<>());
            set(com.dalvotix.ui.common.LoginProcedure.INS, field("com.dalvotix.ui.common.LoginProcedure", "callback"), null);
            ((List<?>) field("com.dalvotix.ui.common.LoginProcedure", "activities").get(com.dalvotix.ui.common.LoginProcedure.INS)).clear();
            ((Map<?, ?>) field("com.dalvotix.im.TimUserProfileCache", "users").get(com.dalvotix.im.TimUserProfileCache.INS)).clear();
            Object cache = com.dalvotix.ui.user.presenter.CacheCalculatePresenter.INS;
            ((List<?>) field("com.dalvotix.ui.user.presenter.CacheCalculatePresenter", "listeners").get(cache)).clear();
            for (String size : new String[]{"photoCacheSize", "librarySize", "recordingSize", "downloadSize", "availableSpace"}) {
                set(cache, field("com.dalvotix.ui.user.presenter.CacheCalculatePresenter", size), 0L);
            }
            set(cache, field("com.dalvotix.ui.user.presenter.CacheCalculatePresenter", "calculating"), false);
            ((List<?>) field("com.dalvotix.im.ImAdapter", "loginListeners").get(com.dalvotix.im.ImAdapter.INS)).clear();
            set(com.dalvotix.im.ImAdapter.INS, field("com.dalvotix.im.ImAdapter", "loggingIn"), false);
            // The IM SDK's memory: no one logged in, no conversations, no listeners.
            Object im = com.tencent.imsdk.TIMManager.getInstance();
            set(im, field("com.tencent.imsdk.TIMManager", "loginUser"), "");
            ((Map<?, ?>) field("com.tencent.imsdk.TIMManager", "conversations").get(im)).clear();
            ((List<?>) field("com.tencent.imsdk.TIMManager", "messageListeners").get(im)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    /**
     * Whether the class has run its static set-up (without making it run).
     */
    private static boolean initialized(Class<?> type) throws ReflectiveOperationException {
        Field theUnsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Object unsafe = theUnsafe.get(null);
        return !(Boolean) unsafe.getClass().getMethod("shouldBeInitialized", Class.class).invoke(unsafe, type);
    }

    private Field field(String type, String name) throws ReflectiveOperationException {
        Field field = Class.forName(type, false, getClassLoader()).getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void set(Object owner, Field field, Object value) throws IllegalAccessException {
        field.setAccessible(true);
        field.set(owner, value);
    }
}
