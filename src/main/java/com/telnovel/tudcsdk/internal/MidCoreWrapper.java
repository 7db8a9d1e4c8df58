/*
 * Starts the SDK's middle core. init creates a Handler, builds a TUDCConfigParam from device data,
 * permissions and TudcSdk settings, creates the TUDCCenter with the device id "unKnow", then asks
 * DeviceIdSdk for the real id in the background. Both outcomes of that request post message 1012
 * to the Handler, which passes the id to the core through SetImei. The core and the last mcc read
 * are kept in static fields, and TudcSdk reaches the core through getTudcCenter.
 */
package com.telnovel.tudcsdk.internal;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.telnovel.deviceidlib.DeviceIdSdk;
import com.telnovel.deviceidlib.OnGetDeviceIdListener;
import com.telnovel.tudcsdk.TudcSdk;
import com.telnovel.tudcsdk.config.SdkConfig;
import com.telnovel.tudcsdk.internal.bean.UserLoginInfo;
import com.telnovel.tudcsdk.midcore.TUDCCenter;
import com.telnovel.tudcsdk.midcore.callback.FilterCallback;
import com.telnovel.tudcsdk.midcore.param.TUDCConfigParam;
import com.telnovel.tudcsdk.utils.LogUtils2;
import com.telnovel.tudcsdk.utils.NetworkUtils;
import com.telnovel.tudcsdk.utils.SdkUtils;
import com.telnovel.tudcsdk.utils.DeviceInfoUtils;

import java.io.File;
import java.util.Locale;
import java.util.TimeZone;

public class MidCoreWrapper implements FilterCallback {

    private static final String tag = "MidCoreWrapper";
    private static TUDCCenter tudcCenter;
    public static MidCoreWrapper instance;
    private static Handler handler;
    public static String mcc;

    public static void init(Context context) {
        // The no-argument Handler binds to the Looper of the calling thread, so init must run on a
        // thread that has one, and SetImei later runs on that same thread.
        handler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                String deviceId;

                switch (msg.what) {
                    // Cases 1011 and 1012 act the same; a msg.obj that is not a String throws on
                    // the cast, which is caught and replaced by "unKnow".
                    case 1011:
                        //获取deviceid后
                        try {
                            deviceId = (String) msg.obj;
                        } catch (Exception e) {
                            e.printStackTrace();
                            deviceId = "unKnow";
                        }
                        if (tudcCenter != null) {
                            tudcCenter.SetImei(deviceId);
                        } else {
                            LogUtils2.debug(tag, "----------mTUDCInstance------NULL-----");
                        }

                        break;

                    case 1012:
                        //获取deviceid后
                        try {
                            deviceId = (String) msg.obj;
                        } catch (Exception e) {
                            e.printStackTrace();
                            deviceId = "unKnow";
                        }
                        if (tudcCenter != null) {
                            tudcCenter.SetImei(deviceId);
                        } else {
                            LogUtils2.debug(tag, "----------mTUDCInstance------NULL-----");
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // The core is created at once with "unKnow" so it does not wait for the asynchronous
        // device-id lookup, whose result is set afterwards.
        initTudc(context, "unKnow");
        requestDeviceId(context);
    }

    /**
     * Builds the core configuration; it reads TudcSdk.getAppContext directly, so TudcSdk.init must
     * already have stored the context.
     */
    public static void initTudc(Context context, String deviceId) {
        instance = new MidCoreWrapper();

        TUDCConfigParam param = new TUDCConfigParam();
        // With phone-state permission, mcc, OS version and model come from DeviceInfoUtils;
        // without it mcc is "unKnow" and the OS version and model come from Build. The static mcc
        // always mirrors param.mcc.
        if (SdkUtils.hasPhoneStatePermission(context)) {
            UserLoginInfo deviceInfo = DeviceInfoUtils.getDeviceInfo(context);
            param.imei = deviceId;
            param.mcc = deviceInfo.getMcc();
            mcc = deviceInfo.getMcc();
            param.os_version = deviceInfo.getOsVersion();
            param.language = Locale.getDefault().toString();
            param.ua = deviceInfo.getModel();
        } else {
            param.imei = deviceId;
            param.mcc = "unKnow";
            mcc = "unKnow";
            param.os_version = "Android;" + android.os.Build.VERSION.RELEASE;
            param.language = Locale.getDefault().toString();
            param.ua = android.os.Build.MODEL;
        }

        param.app_id = TudcSdk.getAppId();
        param.channel = TudcSdk.getChannel();
        param.timezone = TimeZone.getDefault().getID();

        if (SdkUtils.hasNetworkStatePermission(TudcSdk.getAppContext())) {
            param.network = NetworkUtils.getNetworkType(TudcSdk.getAppContext());
        } else {
            param.network = "unknown";
        }

        param.work_dir = context.getFilesDir().getParent();
        param.isdebug = !SdkConfig.isReleaseMode();
        param.work_external_dir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".tudcdb" + File.separator;
        LogUtils2.log(param.work_external_dir);
        param.sdk_version = "1.0.9_cusv_20171030_16_12";

        // Only the one package compared here gets is_tudc and a forced auth UI; every other app
        // takes has_auth_ui from TudcSdk.isAuthUiEnabled.
        boolean isTudcAPP = TudcSdk.getAppContext().getPackageName().equals("com.transsion.tudc");
        if (isTudcAPP) {
            param.is_tudc = true;
            param.has_auth_ui = true;
        } else {
            param.is_tudc = false;
            param.has_auth_ui = TudcSdk.isAuthUiEnabled();

        }

        // getExternalFilesDir can return null when external storage is unavailable; the log
        // directory then falls back to a hidden folder at the external storage root, and both
        // forms end in a separator.
        File file = context.getExternalFilesDir(null);
        if (file != null) {
            param.log_dir = file.getAbsolutePath() + File.separator;
        } else {
            param.log_dir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".tudc" + File.separator;

        }
        checkFilesDir();
        // Picks the create overload by getInitSuccess at this moment; TudcSdk.init assigns
        // initSuccess only after this returns, so the value seen is the one left by any earlier
        // init, false on the first call.
        if (!TudcSdk.getInitSuccess()) {
            tudcCenter = TUDCCenter.create(TudcSdk.getAppContext(), param, instance, TudcSdk.getInitSuccess());
        } else {
            tudcCenter = TUDCCenter.create(TudcSdk.getAppContext(), param, instance);
        }
        // The debug flag is applied only here, from SdkConfig, when the core is created.
        if (tudcCenter != null) {
            tudcCenter.TUDCSetDebugOpen(SdkConfig.isDebugOpen());
        }

    }

    private static void checkFilesDir() {
        Context context = TudcSdk.getAppContext();

        if (context != null) {
            String filesFolder = context.getFilesDir().getParent() + File.separator + "files";
        }

    }

    /**
     * FilterCallback hook: every message from the core is logged with its parameters, and false is
     * returned for each.
     */
    @Override
    public boolean accept(int msg, Object wParam, int lParam) {
        LogUtils2.info(tag, "---msg==" + msg + "----wparam==" + (wParam == null ? "null" : wParam.toString()) + "---lParam==" + lParam);
        return false;
    }

    /**
     * Null until initTudc has run; callers such as the foreground handler in TudcSdk check for
     * that.
     */
    public static TUDCCenter getTudcCenter() {
        return tudcCenter;

    }

    /**
     * Asynchronous lookup: success posts the id and failure posts "unKnow", both as message 1012,
     * so the core's imei is set again either way.
     */
    private static void requestDeviceId(Context context) {
        DeviceIdSdk.getDeviceId(context, new OnGetDeviceIdListener() {
            @Override
            public void onSuccess(String deviceId) {
                LogUtils2.info(tag, "---------DEVICEID=======" + deviceId);
                Message msg = Message.obtain();
                msg.what = 1012;
                msg.obj = deviceId;
                handler.sendMessage(msg);

            }

            @Override
            public void onError(String msg) {
                Message myMsg = Message.obtain();
                myMsg.what = 1012;
                myMsg.obj = "unKnow";
                handler.sendMessage(myMsg);
                LogUtils2.info(tag, "-----onError----DEVICEID=======unKnow");

            }
        });
    }
}
