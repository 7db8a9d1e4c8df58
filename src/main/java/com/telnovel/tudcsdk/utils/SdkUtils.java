/*
 * Static helpers for the SDK: guards that throw on a null argument or an uninitialized SDK,
 * runtime permission checks against AppPermissions.REQUIRED_PERMISSIONS, a manifest check for
 * TudcSdkActivity, and a ticket query that parses a JSON reply from
 * MidCoreWrapper.getTudcCenter(). Some methods take their context from TudcSdk.getAppContext()
 * instead of a parameter, so they need that to be non-null. requestMissingPermissions builds on
 * getMissingPermissions, and requireTudcActivity is checkTudcActivityDeclared with throwing forced
 * on.
 */
package com.telnovel.tudcsdk.utils;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.util.Log;

import com.telnovel.tudcsdk.TudcSdk;
import com.telnovel.tudcsdk.TudcsdkNotInitializedException;
import com.telnovel.tudcsdk.config.SdkConfig;
import com.telnovel.tudcsdk.internal.MidCoreWrapper;
import com.telnovel.tudcsdk.login.TudcSdkActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public final class SdkUtils {
    private static long timestamp = 0L;
    private static final String tag = "SdkUtils";

    /**
     * 判断是否为空
     */
    public static void checkNotNull(Object arg, String name) {
        // A null argument becomes a NullPointerException naming it, e.g. checkNotNull(null,
        // "context") throws with the message Argument 'context' cannot be null; non-null values
        // pass with no effect.
        if (arg == null)
            throw new NullPointerException("Argument '" + name + "' cannot be" + " null");
    }

    public static void checkInitialized() {
        if (!TudcSdk.isInitialized()) {
            throw new TudcsdkNotInitializedException(
                    "The SDK has not been initialized, make sure to call TudcSdk.sdkInitialize() first.");
        }
    }

    /**
     * 检查缺少的权限，有缺少时交给权限处理回调
     *
     * @return 是否有缺少的权限
     */
    public static boolean requestMissingPermissions() {
        ArrayList<String> missingPermissions = getMissingPermissions(TudcSdk.getAppContext());
        // An empty list gives a zero-length array, and the method then returns false without
        // touching the handler.
        String[] permissions = missingPermissions.toArray(new String[missingPermissions.size()]);
        if (permissions.length != 0) {
            // With no handler registered nothing is requested, yet true is still returned, so the
            // result means only that permissions are missing.
            if (TudcSdk.getPermissionHandler() != null) {
                TudcSdk.getPermissionHandler().requestPermissions(permissions);
            }
            return true;
        }
        return false;
    }

    /**
     * 权限处理相关
     */

    public static boolean hasWriteStoragePermission() {
        checkNotNull(TudcSdk.getAppContext(), "context");
        return PermissionChecker.checkSelfPermission(TudcSdk.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasPhoneStatePermission(Context context) {
        checkNotNull(context, "context");
        return PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasNetworkStatePermission(Context context) {
        checkNotNull(context, "context");
        return PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    public static ArrayList<String> getMissingPermissions(Context context) {
        checkNotNull(context, "context");
        ArrayList<String> missingPermissions = new ArrayList<String>();
        // Keeps the order of REQUIRED_PERMISSIONS; an entry listed twice and not granted is added
        // twice, and a fully granted set yields an empty, non-null list.
        for (int i = 0; i < AppPermissions.REQUIRED_PERMISSIONS.length; i++) {
            String permission = AppPermissions.REQUIRED_PERMISSIONS[i];
            // Anything other than PERMISSION_GRANTED counts as missing, which covers an app-op
            // denial reported by PermissionChecker as well as a plain denial.
            if (PermissionChecker.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }

        return missingPermissions;
    }

    /**
     * 在Androidmanifest.xml里判断是否声明TudcsdkActivity组件
     */
    public static void requireTudcActivity(Context context) {
        checkTudcActivityDeclared(context, true);
    }

    /**
     * 在Androidmanifest.xml里是否声明TudcsdkActivity组件
     */
    public static void checkTudcActivityDeclared(Context context, boolean throwError) {
        checkNotNull(context, "context");
        PackageManager pm = context.getPackageManager();
        ActivityInfo info = null;

        // A null PackageManager skips the lookup and leaves info null, so it is reported the same
        // as an undeclared activity.
        if (pm != null) {
            ComponentName componentName = new ComponentName(context, TudcSdkActivity.class);

            try {
                // Looks up TudcSdkActivity in the calling app's own package; a
                // NameNotFoundException is only logged, leaving info null for the check below.
                info = pm.getActivityInfo(componentName, PackageManager.GET_ACTIVITIES);
            } catch (PackageManager.NameNotFoundException e) {
                LogUtils2.e(tag, "--------------NameNotFoundException-----------------------");
            }
        }

        if (info == null) {
            String error = "TudcSdkActivity is not declared in the AndroidManifest.xml, "
                    + "please add com.telnovel.tudcsdk.login.TudcSdkActivity to your"
                    + " AndroidManifest.xml file.";

            if (throwError) {
                // 抛出异常
                throw new IllegalStateException(error);
            } else {
                Log.w(tag, error);
            }
        }
    }

    /*************************************************************
     * 账户相关sdk工具方法
     **************************************************************/

    /**
     * 是否有tgt门票
     */
    public static boolean hasValidTgt(boolean isFromCurrent) {
        // Stays false when CheckTGT yields null or empty text, or when the JSON fails before
        // has_tgt is read.
        boolean ret = false; // 未分享
        String forwardApk = "";

        String checkTgt = MidCoreWrapper.getTudcCenter().CheckTGT(isFromCurrent);
        if (!TextUtils.isEmpty(checkTgt)) {
            try {
                JSONObject json = new JSONObject(checkTgt);
                // has_tgt is read before package_name, so a reply such as {"has_tgt":true} with no
                // package_name still returns true; the getString failure is caught and forwardApk
                // stays empty.
                ret = json.getBoolean("has_tgt");
                forwardApk = json.getString("package_name");// 应用的包名
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(isFromCurrent){
            // The toast appears only for a current-app query with debug enabled, a ticket present,
            // and a host package different from the fixed name compared here.
            if (SdkConfig.isDebugOpen() && !TudcSdk.getAppContext().getPackageName().equals("com.transsion.tudc")&&ret) {
                String name = "";
                if (!TextUtils.isEmpty(forwardApk)) {
                    PackageManager packageManager = TudcSdk.getAppContext().getPackageManager();
                    ApplicationInfo applicationInfo;
                    try {
                        applicationInfo = packageManager.getApplicationInfo(forwardApk, 0);
                        name = (String) packageManager.getApplicationLabel(applicationInfo);
                    } catch (PackageManager.NameNotFoundException e) {
                        LogUtils2.w(tag, "---------NameNotFoundException----------------");
                    }
                    // When the label lookup fails or gives empty text, the raw package name is
                    // shown instead, so the toast reads share tgt by followed by forwardApk.
                    if (TextUtils.isEmpty(name)) {
                        name = forwardApk;
                    }
                    ToastUtils.showToast(TudcSdk.getAppContext(), "share tgt by " + name);
                }
            }
        }

        return ret;
    }
}
