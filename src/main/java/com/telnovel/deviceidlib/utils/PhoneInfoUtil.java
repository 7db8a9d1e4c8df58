/*
 * Collects device identifiers into a DeviceInfo and hands it to a listener. getDeviceInfo fills
 * the IMEI, serial, MAC and Android ID synchronously. It then starts a worker thread that fetches
 * the advertising ID and posts it as a TOSETGAID message to a handler created on the calling
 * thread. That handler stores the ID in the same DeviceInfo and only then calls onSuccess, so the
 * listener runs on the caller's thread. The static mHandler keeps the latest such handler so
 * getGaid(Context) can repeat the lookup later.
 */
package com.telnovel.deviceidlib.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.telnovel.deviceidlib.data.bean.DeviceInfo;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Field;

public class PhoneInfoUtil {

    private static final String TAG = PhoneInfoUtil.class.getSimpleName();

    public interface OnGetDeviceInfoListener {
        void onSuccess(DeviceInfo deviceInfo);
    }

    /**
     * Set only by getDeviceInfo and replaced on every call; it holds the handler, and through it
     * the DeviceInfo and listener, of the most recent call.
     */
    private static Handler mHandler;

    /**
     * Message code that the GAID worker sends and the handler checks; the handler ignores messages
     * with any other code.
     */
    private static final int TOSETGAID = 1011;

    /**
     * The no-argument Handler below binds to the calling thread's Looper, so this must be called
     * from a thread that has one, such as the main thread; onSuccess fires there once the GAID
     * message arrives.
     */
    public static void getDeviceInfo(final Context context, final OnGetDeviceInfoListener listener) {

        final DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setImei(getImei(context));
        deviceInfo.setSn(getSerial());
        deviceInfo.setMac(getMacAddress());
        deviceInfo.setAndroid_id(getAndroidId(context));

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case TOSETGAID:
                        String gaid = "";
                        try {
                            // getGaid always puts a String here; the guard only keeps a wrong type
                            // from stopping the callback, leaving the empty default.
                            gaid = (String) msg.obj;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        deviceInfo.setGaid(gaid);
                        // With a null listener the GAID is still stored, but nobody is notified.
                        if (listener != null) {
                            listener.onSuccess(deviceInfo);
                        }
                        break;
                }
            }
        };
        mHandler = handler;

        // The GAID lookup runs on a separate thread and reports back only through this call's handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtils.i(TAG, "----------Thread---START----");
                getGaid(context, handler);
            }
        }).start();

    }

    /**
     * 需要 <uses-permission android:name="android.permission.READ_PHONE_STATE"/> 权限
     */
    public static String getImei(Context context) {
        // Without READ_PHONE_STATE this returns an empty string without touching TelephonyManager;
        // with it, the value is slot 1's ID as chosen by PhoneUtil.getSimOneImei, which may be
        // null.
        return ValidateUtil.hasReadPhoneStatePermissions(context) ? PhoneUtil.getSimOneImei(context).getImeiSIM1() : "";
    }

    /**
     * 序列号
     *
     */
    public static String getSerial() {
        String serial = "";
        try {
            Field serialField = Build.class.getField("SERIAL");
            // A null field value throws here and is caught, leaving serial empty.
            serial = serialField.get(null).toString();
            LogUtils.i(TAG, "------SERIAL====" + serial);
        } catch (Exception e) {
            LogUtils.e(TAG, "--getSerial--Exception---");
            e.printStackTrace();
        }
        // The model is always prefixed, so on failure the result is just the model; e.g. model
        // "M1" and serial "abc" give "M1abc".
        serial = PhoneUtil.getPhoneModel() + serial;
        return serial;
    }

    /**
     * 通过 cat /sys/class/net/wlan0/address 获取手机的 WifiMacAddress
     *
     */
    public static String getMacAddress() {
        String macSerial = null;
        String str = "";
        Process process = null;
        LineNumberReader input = null;
        try {
            process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
            InputStreamReader ir = new InputStreamReader(process.getInputStream());
            input = new LineNumberReader(ir);

            // Takes the first line the command prints, trimmed; if it prints nothing, or the
            // command or the read fails with an IOException, the method returns null.
            while (true) {
                if (str == null) {
                    break;
                }
                str = input.readLine();
                if (str != null) {
                    macSerial = str.trim();
                    break;
                }
            }
        } catch (IOException e) {
            LogUtils.e(TAG, "--getMacAddress--Exception---");
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        return macSerial;
    }

    /**
     * get android_id
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Requires an earlier getDeviceInfo call, since it reuses that call's handler; the lookup runs
     * on the caller's thread, and the result updates the same DeviceInfo and calls the same
     * listener again.
     */
    public static void getGaid(Context context) {
        getGaid(context, mHandler);
    }

    private static void getGaid(Context context, Handler target) {
        String gaid = "";
        try {
            // Any exception from the advertising ID lookup leaves gaid empty, so the message is
            // still sent and the listener still called.
            gaid = AdvertisingIdClientUtil.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // sendMessage queues the message on the handler's thread, which is how the result crosses
        // back from the worker thread.
        Message msg = Message.obtain();
        msg.what = TOSETGAID;
        msg.obj = gaid;
        target.sendMessage(msg);
    }

}
