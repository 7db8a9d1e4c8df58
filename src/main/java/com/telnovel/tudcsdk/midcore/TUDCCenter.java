/*
 * Wraps a native library behind one process-wide default instance: each request method calls a
 * native function that returns an integer request id and stores the caller's listeners under that
 * id. Results and progress reports enter through AfOnResultInner, and system messages through
 * AfSysMsgProcInner; both post to a dedicated looper thread, which forwards each message unchanged
 * to mMainHandler. mMainHandler runs on the looper of the thread that built the instance. For a
 * request result it looks up the listeners by id, dropping them on a final result; a system
 * message goes first to the filter given to create, then to the added filters until one accepts
 * it. Static helpers read the default instance, so they return null or fallback values until
 * create succeeds.
 */
package com.telnovel.tudcsdk.midcore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telnovel.tudcsdk.TudcSdk;
import com.telnovel.tudcsdk.midcore.callback.EventCallback;
import com.telnovel.tudcsdk.midcore.callback.ExtendedEventCallback;
import com.telnovel.tudcsdk.midcore.callback.FilterCallback;
import com.telnovel.tudcsdk.midcore.param.TUDCConfigParam;
import com.telnovel.tudcsdk.midcore.param.TUDCLoginParam;
import com.telnovel.tudcsdk.midcore.param.TUDCMediaInfo;
import com.telnovel.tudcsdk.midcore.param.TUDCRegisterParam;
import com.telnovel.tudcsdk.utils.SdkUtils;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

@SuppressLint("HandlerLeak")
@SuppressWarnings("all")
public class TUDCCenter {

    /**
     * Version string written to preferences by saveMidCoreVer and compared by nothing in this
     * class.
     */
    public static final String AF_MID_VER = "V0.1.0-20170724-01";
    /**
     * Used both as the preferences file name and as the key inside it.
     */
    public static final String AF_MID_VER_KEY = "midcorever";

    public static final String TAG = "TUDCCenter";
    /**
     * The default instance read by every static helper; it is null before create and after a
     * failed TUDCInit.
     */
    private static TUDCCenter mTUDCInstance = null;


    /**
     * Message codes shared by the looper-thread handler and mMainHandler; the looper thread
     * forwards each code unchanged.
     */
    private static final int AF_MSG_RESULT = 0;
    private static final int AF_MSG_PROGRESS = 1;
    private static final int AF_MSG_SYS = 2;
    /**
     * Values reported by getNetworkState as a decimal string, so the range is "0" to "3".
     */
    private static final byte NET_STATE_OFF = 0;
    private static final byte NET_STATE_MOBILE = 1;
    private static final byte NET_STATE_ROAM = 2;
    private static final byte NET_STATE_WIFI = 3;

    /**
     * Static, so it serializes AfOnResultInner across all instances, including one that create has
     * just replaced.
     */
    private static Object resultLock = new Object();;
    /**
     * First-chance filter for system messages; when it accepts a message, the filters in
     * mSysListener never see it.
     */
    private FilterCallback mAfHttpSysListener;
    private Context mContext;


    static {
        // Runs once, at class initialization, before any native method can be called; a missing
        // library makes this throw UnsatisfiedLinkError.
        System.loadLibrary("tudc");
    }


    /**
     * Builds the instance only once: when one already exists, the new context, param and
     * sysListener are ignored and the existing instance is returned. Because mMainHandler is
     * created with the no-argument Handler constructor during construction, this must run on a
     * thread that has a Looper; otherwise that constructor throws. When TUDCInit returns false,
     * the default instance is reset to null, no looper thread is started, and null is returned.
     */
    public static synchronized TUDCCenter create(Context context, TUDCConfigParam param,
                                                 FilterCallback sysListener) {
        if (mTUDCInstance == null) {
            mTUDCInstance = new TUDCCenter();
            mTUDCInstance.mContext = context;
            boolean ret = mTUDCInstance.TUDCInit(param);
            if (ret) {
                mTUDCInstance.initLooperThread("tudc_midcore_looper_thread");
                mTUDCInstance.setHttpSysListener(sysListener);
            } else {
                mTUDCInstance = null;
            }
        }

        return mTUDCInstance;
    }

    /**
     * Not synchronized, so it only reads the field; it returns null until a create call has
     * succeeded.
     */
    public static TUDCCenter getDefaultInstance() {
        return mTUDCInstance;
    }

    /**
     * With isDefault true this behaves like the three-argument create. With isDefault false it
     * always builds a new instance: the old one's looper is stopped, and its listeners are not
     * carried over, since the new instance starts with empty maps.
     */
    public static synchronized TUDCCenter create(Context context, TUDCConfigParam param,
                                                 FilterCallback sysListener, boolean isDefault) {
        if (isDefault) {
            if (mTUDCInstance == null) {
                mTUDCInstance = new TUDCCenter();
                mTUDCInstance.mContext = context;
                boolean ret = mTUDCInstance.TUDCInit(param);
                if (ret) {
                    mTUDCInstance.initLooperThread("tudc_midcore_looper_thread");
                    mTUDCInstance.setHttpSysListener(sysListener);
                } else {
                    mTUDCInstance = null;
                }
            }

        } else {
            if (mTUDCInstance != null) {
                // Stops the old instance's looper thread so that it stops forwarding messages
                // before the field points at the new instance.
                mTUDCInstance.quitLooper();
            }
            mTUDCInstance = new TUDCCenter();
            mTUDCInstance.mContext = context;
            boolean ret = mTUDCInstance.TUDCInit(param);
            if (ret) {
                mTUDCInstance.initLooperThread("tudc_midcore_looper_thread");
                mTUDCInstance.setHttpSysListener(sysListener);
            } else {
                mTUDCInstance = null;
            }
        }
        return mTUDCInstance;
    }

    /**
     * commit writes synchronously, and its boolean result is not checked.
     */
    public static void saveMidCoreVer() {
        SharedPreferences sp = TudcSdk.getAppContext().getSharedPreferences(
                AF_MID_VER_KEY,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(AF_MID_VER_KEY, AF_MID_VER);
        editor.commit();
    }

    /**
     * Returns the empty string when saveMidCoreVer has never run for this app.
     */
    public static String getMidCoreVer() {
        SharedPreferences sp = TudcSdk.getAppContext().getSharedPreferences(
                AF_MID_VER_KEY,
                Context.MODE_PRIVATE);

        return sp.getString(AF_MID_VER_KEY, "");
    }

    /**
     * Replaces any earlier filter; passing null makes every system message go straight to
     * mSysListener.
     */
    public void setHttpSysListener(FilterCallback httpSysListener) {
        mAfHttpSysListener = httpSysListener;
    }

    /**
     * Any exception, including the NullPointerException thrown when no instance exists yet, yields
     * false; only a successful lookup yields true.
     */
    @SuppressWarnings("unused")
    private static final boolean checkPackageExist(String packageName) {
        if (packageName == null) {
            return false;
        }

        Context context = getContext();

        try {
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * If the permission check itself throws, this reports true rather than false.
     */
    @SuppressWarnings("unused")
    private static final boolean hasExternalStoragePermission() {
        boolean hasPermission = false;
        try {
            hasPermission = SdkUtils.hasWriteStoragePermission();
        } catch (Exception e) {
            hasPermission = true;
        }
        return hasPermission;
    }

    /**
     * A path that already exists counts as success whatever kind of entry it is; otherwise the
     * result is whatever File.mkdirs reports, and a null path gives false.
     */
    @SuppressWarnings("unused")
    public static final boolean mkdirs(String filePath) {
        if (filePath == null) {
            return false;
        }

        File file = new File(filePath);
        if (!file.exists()) {
            return file.mkdirs();
        }

        return true;
    }

    /**
     * Locale.toString joins language and country with an underscore, so an English (United States)
     * default gives "en_US".
     */
    @SuppressWarnings("unused")
    public static final String getLanguage() {
        return Locale.getDefault().toString();
    }

    /**
     * Always returns a two-slot array. Both slots stay null when there is no instance, when the
     * lookup throws, or when no signatures come back. Otherwise slot 0 holds the package name and
     * slot 1 the first signature as a character string.
     */
    public static final String[] getPackageNameAndSign() {
        Context context = getContext();
        String[] result = new String[2];
        if (context == null) {
            return result;
        }

        String packageName = context.getPackageName();
        PackageManager pm = context.getPackageManager();

        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] sig = packageInfo.signatures;
            if (sig.length > 0) {
                result[0] = packageName;
                result[1] = sig[0].toCharsString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Classifies the active network into one of the four NET_STATE codes, and falls back to the
     * off code on any exception or when there is no instance.
     */
    private static final String[] getNetworkState() {
        String[] result = new String[3];
        // Every branch below overwrites this starting value. The state is returned as a decimal
        // string in result[0], and the other two slots stay null. Example: an available,
        // connected, non-roaming Wi-Fi network gives "3".
        byte state = NET_STATE_MOBILE;
        Context context = getContext();
        if (context != null) {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
                // Roaming is tested before connectivity, so a roaming connection reports "2" even
                // when it is Wi-Fi. A network that is available but neither roaming nor connecting
                // reports "0".
                if (ni != null && ni.isAvailable()) {
                    if (ni.isRoaming()) {
                        state = NET_STATE_ROAM;
                    } else if (ni.isConnectedOrConnecting()) {
                        state = ni.getType() == ConnectivityManager.TYPE_WIFI ? NET_STATE_WIFI : NET_STATE_MOBILE;
                    } else {
                        state = NET_STATE_OFF;
                    }
                } else {
                    state = NET_STATE_OFF;
                }
            } catch (Exception ex) {
                state = NET_STATE_OFF;
            }
        } else {
            state = NET_STATE_OFF;
        }

        result[0] = String.valueOf(state);
        return result;
    }

    /**
     * Returns the default instance's main handler, not necessarily the handler of the instance
     * whose method is running.
     */
    private static Handler getMainHandle() {
        if (mTUDCInstance != null) {
            return mTUDCInstance.mMainHandler;
        }
        return null;
    }



    /**
     * Gives the context stored by the last successful create; every static helper above that needs
     * a context goes through this.
     */
    public static Context getContext() {
        if (mTUDCInstance != null) {
            return mTUDCInstance.mContext;
        }
        return null;
    }

    /**
     * Packs the arguments into an HttpResult and posts it to the looper thread. If no looper
     * thread exists, the result is silently dropped. operateType only chooses the message code;
     * HttpResult does not keep it.
     */
    private static final void AfOnResultInner(int requestId, int flag, int code, String message,
                                              int httpCode, Object result, int operateType, int progress) {
        // Holding resultLock makes concurrent callers hand their results to the looper thread one
        // at a time.
        synchronized (resultLock) {
            LooperThread looperThread = TUDCCenter.getLooperThread();
            if (looperThread != null) {
                HttpResult httpResult = new HttpResult(requestId, flag, code, message,
                        httpCode, result, operateType, progress);
                // a negative value marks the final result, anything else is a progress report
                int what;
                if (operateType < 0) {
                    what = AF_MSG_RESULT;
                } else {
                    what = AF_MSG_PROGRESS;
                }
                // arg1 and arg2 are unused for results; everything travels in the HttpResult
                // object.
                Message msg = Message.obtain(looperThread.handler, what, 0, 0, httpResult);
                looperThread.handler.sendMessage(msg);
            }
        }
    }

    /**
     * Maps code to arg1, size to arg2 and userData to obj. For example, code 5 with size 12
     * becomes what 2, arg1 5, arg2 12, and mMainHandler passes those same three values to each
     * filter's accept. The message is skipped while the looper thread has not yet created its
     * handler.
     */
    private static final void AfSysMsgProcInner(int code, Object userData, int size) {
        LooperThread looperThread = TUDCCenter.getLooperThread();
        if (looperThread != null && looperThread.handler != null) {
            Message msg = Message.obtain(looperThread.handler, AF_MSG_SYS, code, size, userData);
            looperThread.handler.sendMessage(msg);
        }
    }

    /**
     * Carries one result or progress report from the poster to mMainHandler; requestId selects the
     * listener entry.
     */
    private static class HttpResult {
        int requestId;
        int flag;
        int code;
        String message;
        Object result;
        /**
         * The -1 default is always replaced by the constructor.
         */
        int httpCode = -1;
        int progress;

        HttpResult(int requestId, int flag, int code, String message,
                   int httpCode, Object result, int operateType, int progress) {
            this.requestId = requestId;
            this.code = code;
            this.result = result;
            this.message = message;
            this.progress = progress;
            this.httpCode = httpCode;
            this.flag = flag;
        }
    }

    /**
     * Null until initLooperThread runs, and null again after quitLooper.
     */
    LooperThread looperThread = null;

    /**
     * The handler field is assigned inside run, on the new thread, so it can still be null right
     * after start returns.
     */
    public void initLooperThread(String name) {
        looperThread = new LooperThread();
        looperThread.setName(name);
        looperThread.start();
    }

    /**
     * Resolves through the default instance, so messages always go to the current instance's
     * looper thread.
     */
    private static LooperThread getLooperThread() {
        if (mTUDCInstance != null) {
            return mTUDCInstance.looperThread;
        }
        return null;
    }

    /**
     * Looper.quit discards messages that are still pending, so queued results for this instance
     * are not delivered.
     */
    public void quitLooper() {
        if (looperThread != null) {
            looperThread.looper.quit();
            looperThread = null;
        }
    }

    /**
     * Only relays messages: each known code is forwarded unchanged to the current main handler,
     * and unknown codes are ignored.
     */
    class LooperThread extends Thread {
        Looper looper;
        Handler handler;

        public void run() {
            // Looper.prepare must come before the Handler is created, because Handler() binds to
            // the current thread's looper. The looper is stored so quitLooper can stop it.
            Looper.prepare();
            looper = Looper.myLooper();
            handler = new Handler() {
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case AF_MSG_RESULT:
                        case AF_MSG_PROGRESS:
                        case AF_MSG_SYS:
                            // The main handler is looked up when each message is handled, so after
                            // create replaces the instance, messages still queued here reach the
                            // new instance's handler.
                            Handler mainHandle = getMainHandle();
                            if (mainHandle != null) {
                                mainHandle.sendMessage(Message.obtain(mainHandle, msg.what, msg.arg1, msg.arg2, msg.obj));
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
            Looper.loop();
        }
    }

    /**
     * Created during construction with the no-argument constructor, so every listener callback
     * runs on the looper of the thread that called create.
     */
    private Handler mMainHandler = new Handler() {
        public void handleMessage(Message msg) {
            Iterator iter;
            FilterCallback listener;
            switch (msg.what) {
                case AF_MSG_RESULT:
                case AF_MSG_PROGRESS:
                    HttpResult ret = (HttpResult) msg.obj;
                    // Ids with no entry are ignored. This covers ids that were cancelled, that
                    // already got their final result, or for which no listener was registered.
                    ListenerEntry entry = mHttpListener.get(ret.requestId);
                    if (entry != null) {
                        if (msg.what == AF_MSG_RESULT) {
                            if (entry.resultListener != null) {
                                // The entry is removed before the callback, so a later result or
                                // progress message for the same id finds nothing. Exceptions
                                // thrown by the result listener are caught so that they do not
                                // escape handleMessage.
                                AfRemoveHttpListener(ret.requestId);
                                try {
                                    entry.resultListener.onExtendedEvent(ret.requestId, ret.flag,
                                            ret.code, ret.message, ret.httpCode, ret.result, entry.userData);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (entry.progressListener != null) {
                            entry.progressListener.onEvent(ret.requestId, ret.flag, ret.progress, entry.userData);
                        }
                    }
                    break;
                case AF_MSG_SYS:
                    // The iteration order over the HashSet is unspecified, so when two filters
                    // would both accept a message, which one receives it is not defined.
                    iter = mSysListener.iterator();

                    // An accepting first-chance filter ends the dispatch here; the empty branch
                    // means nothing further is done.
                    if (mAfHttpSysListener != null && mAfHttpSysListener.accept(msg.arg1, msg.obj, msg.arg2)) {

                    } else {
                        do {
                            if (!iter.hasNext()) {
                                break;
                            }
                            listener = (FilterCallback) iter.next();
                            // A null entry can be stored in the set, since AfAddHttpSysListener
                            // does not check, so it is skipped here.
                            if (listener == null) {
                                continue;
                            }
                            // The first filter that returns true stops the loop; the rest are not
                            // called.
                            if (listener.accept(msg.arg1, msg.obj, msg.arg2)) {
                                break;
                            }
                        } while (true);
                    }
                    break;
            }
        }
    };

    ;
    /**
     * A set, so adding the same filter twice keeps one copy and it is offered each message at most
     * once.
     */
    private HashSet<FilterCallback> mSysListener = new HashSet<FilterCallback>();

    public void AfAddHttpSysListener(FilterCallback listener) {
        mSysListener.add(listener);
    }

    /**
     * Ignores null, so a null that was added stays in the set; dispatch skips it.
     */
    public void AfRemoveHttpSysListener(FilterCallback listener) {
        if (listener != null) {
            mSysListener.remove(listener);
        }
    }

    /**
     * Maps a request id to its listeners. An entry is added by each request method and removed on
     * a final result, on cancel, or by AfHttpRemoveAllListener.
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, ListenerEntry> mHttpListener = new HashMap<Integer, ListenerEntry>();

    /**
     * userData here belongs to the caller and is passed back as the last callback argument. It is
     * separate from the result carried in HttpResult.
     */
    private static class ListenerEntry {
        private ExtendedEventCallback resultListener;
        /**
         * Only TUDCMediaUpload stores a non-null value here; every other request passes null, so
         * progress messages for those ids reach no one.
         */
        private EventCallback progressListener;
        private Object userData;

        ListenerEntry(ExtendedEventCallback resultListener, EventCallback progressListener, Object userData) {
            this.resultListener = resultListener;
            this.progressListener = progressListener;
            this.userData = userData;
        }
    }

    /**
     * Skips id 0 and skips a request with no listeners at all. For example, id 7 with only a
     * progress listener is stored, while id 0 with both listeners stores nothing. A reused id
     * replaces the earlier entry.
     */
    private void AfAddHttpListener(int requestId, ExtendedEventCallback resultListener,
                                   EventCallback progressListener, Object userData) {
        if (requestId == 0 || (resultListener == null && progressListener == null)) {
            return;
        }

        ListenerEntry entry = new ListenerEntry(resultListener, progressListener, userData);
        mHttpListener.put(requestId, entry);
    }

    /**
     * Id 0 is never stored, so it is ignored here too.
     */
    public void AfRemoveHttpListener(int requestId) {
        if (requestId != 0) {
            mHttpListener.remove(requestId);
        }
    }

    /**
     * Clearing the map means any result still queued is later found without an entry and dropped.
     */
    public void AfHttpRemoveAllListener() {
        Handler handler = getMainHandle();
        if (handler != null) {
            handler.removeCallbacks(null);
        }

        mHttpListener.clear();
    }

    /**
     * The listener is removed before the native cancel, so no callback fires for this id even if a
     * result was already queued.
     */
    public void TUDCHttpCancel(int requestId) {
        if (requestId != 0) {
            AfRemoveHttpListener(requestId);
            HttpCancel(requestId);
        }
    }


    /**
     * Every request method below follows this pattern: call the native function, then register the
     * listeners under the id it returns. The id is returned so the caller can cancel it, and a
     * returned 0 means no callback will ever arrive.
     */
    public int TUDCLogout(Object userData, ExtendedEventCallback resultListener) {
        int requestId;

        requestId = Logout();
        AfAddHttpListener(requestId, resultListener, null, userData);

        return requestId;
    }

    /**
     * Only a result listener is registered, so progress messages for this id are dropped.
     */
    public int TUDCGetSMSCode(String phoneNumber, String globalCode, int reason,
                              String tag, Object userData, ExtendedEventCallback resultListener) {
        int requestId;
        requestId = GetSMSCode(phoneNumber, globalCode, reason, tag);

        AfAddHttpListener(requestId, resultListener, null, userData);

        return requestId;
    }

    public int TUDCGetEMailCode(String email, String globalCode, int reason, String language, Object userData, ExtendedEventCallback resultListener) {
        int requestId;
        requestId = GetEMailCode(email, globalCode, reason, language);

        AfAddHttpListener(requestId, resultListener, null, userData);

        return requestId;
    }

    /**
     * The callback receives userData unchanged as its last argument, apart from the result.
     */
    public int TUDCCheckPhoneNumberIsRegisted(String phoneNumber, String globalCode, String sdkType,
                                              Object userData, ExtendedEventCallback resultListener) {
        int requestId = CheckPhoneNumberIsRegisted(phoneNumber, globalCode, sdkType);
        AfAddHttpListener(requestId, resultListener, null, userData);

        return requestId;
    }

    public int TUDCCheckEmailIsRegisted(String email, String sdkType,
                                        Object userData, ExtendedEventCallback resultListener) {
        int requestId;
        requestId = CheckEmailIsRegisted(email, sdkType);
        AfAddHttpListener(requestId, resultListener, null, userData);

        return requestId;
    }

    /**
     * The code, reason and sdkType go to the native call in the same order as this method's
     * parameters.
     */
    public int TUDCCheckVerifyCode(String phoneNumber, String globalCode, String sdkType, String verification_Code, int reason,
                                   Object userData, ExtendedEventCallback resultListener) {
        int requestId = CheckVerifyCode(phoneNumber, globalCode, sdkType, verification_Code, reason);
        AfAddHttpListener(requestId, resultListener, null, userData);

        return requestId;
    }

    /**
     * The native call receives verification_Code before sdkType, matching this method's parameter
     * order.
     */
    public int TUDCCheckVerifyEmailCode(String email, String verification_Code, String sdkType, int reason,
                                        Object userData, ExtendedEventCallback resultListener) {
        int requestId;
        requestId = CheckVerifyEmailCode(email, verification_Code, sdkType, reason);
        AfAddHttpListener(requestId, resultListener, null, userData);

        return requestId;
    }

    /**
     * The register param and tag are passed through untouched; only the result listener is kept.
     */
    public int TUDCRegisterByPhone(TUDCRegisterParam regParam, String tag,
                                   Object userData, ExtendedEventCallback resultListener) {
        int requestId = RegisterByPhone(regParam, tag);
        AfAddHttpListener(requestId, resultListener, null, userData);

        return requestId;
    }

    /**
     * No token is sent here, unlike TUDCGetStByToken.
     */
    public int TUDCGetUserSt(String appId, String tag,
                             Object userData, ExtendedEventCallback resultListener) {
        int requestId = GetUserSt(appId, tag);
        AfAddHttpListener(requestId, resultListener, null, userData);

        return requestId;
    }

    public int TUDCGetStByToken(String appId, String token,
                                String tag, Object userData, ExtendedEventCallback resultListener) {
        int requestId = GetStByToken(appId, token, tag);
        AfAddHttpListener(requestId, resultListener, null, userData);

        return requestId;
    }

    /**
     * Login, Bind and CheckExist each take a TUDCLoginParam plus a tag and register only a result
     * listener.
     */
    public int TUDCLogin(TUDCLoginParam loginParam, String tag,
                         Object userData, ExtendedEventCallback resultListener) {
        int requestId = Login(loginParam, tag);
        AfAddHttpListener(requestId, resultListener, null, userData);

        return requestId;
    }

    public int TUDCCheckIsBindPhone(String tag, Object userData, ExtendedEventCallback resultListener) {
        int requestId = CheckIsBindPhone(tag);
        AfAddHttpListener(requestId, resultListener, null, userData);

        return requestId;
    }

    public int TUDCBind(TUDCLoginParam loginParam, String tag,
                        Object userData, ExtendedEventCallback resultListener) {
        int requestId;
        requestId = Bind(loginParam, tag);
        AfAddHttpListener(requestId, resultListener, null, userData);

        return requestId;
    }

    public int TUDCCheckExist(TUDCLoginParam loginParam, String tag,
                              Object userData, ExtendedEventCallback resultListener) {
        int requestId;
        requestId = CheckExist(loginParam, tag);
        AfAddHttpListener(requestId, resultListener, null, userData);

        return requestId;
    }

    /**
     * Takes no tag, unlike TUDCPasswordModify.
     */
    public int TUDCPasswordVerify(String tudcUid, String password,
                                  Object userData, ExtendedEventCallback resultListener) {
        int requestId;
        requestId = PasswordVerify(tudcUid, password);
        AfAddHttpListener(requestId, resultListener, null, userData);

        return requestId;
    }

    public int TUDCPasswordModify(String oldPassword, String newPassword, String tag,
                                  Object userData, ExtendedEventCallback resultListener) {
        int requestId;
        requestId = PasswordModify(oldPassword, newPassword, tag);
        AfAddHttpListener(requestId, resultListener, null, userData);

        return requestId;
    }

    public int TUDCPasswordReset(String phone, String countryCode, String smsCode, String newPassword,
                                 int codeType, String tag, Object userData, ExtendedEventCallback resultListener) {
        int requestId;
        // The native method takes tag before codeType, the reverse of this method's
        // parameters.
        requestId = PasswordReset(phone, countryCode, smsCode, newPassword, tag, codeType);
        AfAddHttpListener(requestId, resultListener, null, userData);

        return requestId;
    }

    /**
     * The three strings go to the native call in the same order.
     */
    public int TUDCGetProfile(String globalToken, String tudcUid, String plateformType,
                              Object userData, ExtendedEventCallback resultListener) {
        int requestId;
        requestId = GetProfile(globalToken, tudcUid, plateformType);
        AfAddHttpListener(requestId, resultListener, null, userData);

        return requestId;
    }

    public int TUDCEditProfile(String globalToken, String tudcUid, String jsonStr,
                               Object userData, ExtendedEventCallback resultListener) {
        int requestId;
        requestId = EditProfile(globalToken, tudcUid, jsonStr);
        AfAddHttpListener(requestId, resultListener, null, userData);

        return requestId;
    }

    /**
     * The only request that registers a progress listener, so only uploads can produce onEvent
     * callbacks. The entry stays until the final result arrives or the upload is cancelled.
     */
    public int TUDCMediaUpload(TUDCMediaInfo mediaInfo,
                               Object userData, ExtendedEventCallback resultListener, EventCallback progressListener) {
        int requestId;
        requestId = HttpMediaUpload(mediaInfo);
        AfAddHttpListener(requestId, resultListener, progressListener, userData);

        return requestId;
    }


    /*******************************************************native method**********************************/
    public native boolean TUDCInit(TUDCConfigParam configParam);

    public native int CloneTgtByPackageName(String gid);


    public native String CheckTGT(boolean requiresPassword);

    public native String GetLoginProfile();

    public native void TUDCSetDebugOpen(boolean isOpen);

    public native void TUDCSetServerUrlType(int type);

    public native String TUDCGetFilemd5(String filePath);


    public native TUDCMediaInfo AfDbMediaGetByMd5(String fileMd5, int mediaType);

    public native int SetImei(String imei);

    private native int Logout();

    private native int GetSMSCode(String phoneNumber, String globalCode, int reason, String tag);

    private native int GetEMailCode(String email, String globalCode, int reason, String language);

    private native int CheckPhoneNumberIsRegisted(String phoneNumber, String globalCode, String sdkType);

    private native int CheckEmailIsRegisted(String email, String sdkType);

    private native int CheckVerifyCode(String phoneNumber, String globalCode, String sdkType, String verification_Code, int reason);

    private native int CheckVerifyEmailCode(String email, String verification_Code, String sdkType, int reason);

    private native int RegisterByPhone(TUDCRegisterParam regParam, String tag);

    private native int GetUserSt(String appId, String tag);

    private native int GetStByToken(String appId, String token, String tag);

    private native int Login(TUDCLoginParam loginParam, String tag);

    private native int CheckIsBindPhone(String tag);

    private native int Bind(TUDCLoginParam loginParam, String tag);

    private native int CheckExist(TUDCLoginParam loginParam, String tag);

    private native int PasswordVerify(String tudcUid, String password);

    private native int PasswordModify(String oldPassword, String newPassword, String tag);

    private native int PasswordReset(String phone, String countryCode, String smsCode, String newPassword, String tag, int codeType);

    private native int GetProfile(String globalToken, String tudcUid, String plateformType);

    private native int EditProfile(String globalToken, String tudcUid, String jsonStr);

    private native int HttpMediaUpload(TUDCMediaInfo mediaInfo);

    /**
     * Reached only through TUDCHttpCancel, which filters out id 0 and drops the listener first.
     */
    private native void HttpCancel(int requestId);

}
