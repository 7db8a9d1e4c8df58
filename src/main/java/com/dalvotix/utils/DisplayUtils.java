/*
 * Thin static wrappers over platform services. Sizes go to DensityUtils or TypedValue and keyboard
 * calls to InputMethodManager. Version facts come from AppInfoUtil, the channel from ChannelUtil's
 * manifest meta-data and the phone number from TelephonyManager.
 */
package com.dalvotix.utils;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * Sizes, the soft keyboard, and facts about the app and the device.
 */
public class DisplayUtils {

    public static int dpToPx(Context context, float dp) {
        return DensityUtils.dpToPx(context, dp);
    }

    /**
     * Unlike dpToPx, this returns an unrounded float, and sp scales with the user's font size
     * setting as well as the density.
     */
    public static float spToPx(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics());
    }

    public static void hideKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(View view) {
        // Focus is requested first because the input method shows its keyboard for the focused
        // view.
        view.requestFocus();
        InputMethodManager manager = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static String getVersionName(Context context) {
        return AppInfoUtil.getPackageInfo(context).versionName;
    }

    public static int getVersionCode(Context context) {
        return AppInfoUtil.getPackageInfo(context).versionCode;
    }

    public static int getAppVersionCode(Context context) {
        return getVersionCode(context);
    }

    /**
     * The distribution channel, or "" when the build names none.
     */
    public static String getChannel(Context context) {
        String channel = ChannelUtil.getValue(context, "CHANNEL");
        return channel == null ? "" : channel;
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * The SIM's phone number, or "" when it is unknown or may not be read.
     */
    public static String getPhoneNumber(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null telephony service is treated like an unknown number.
            String number = manager == null ? null : manager.getLine1Number();
            return number == null ? "" : number;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getMobile(Context context) {
        return getPhoneNumber(context);
    }

    /**
     * The screen stays on while the recording screen is in front.
     */
    public static void keepScreenOn(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static void allowScreenOff(Activity activity) {
        // Clears the flag set by keepScreenOn, so the display can time out again.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
