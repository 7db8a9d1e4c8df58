/*
 * Reads screen size and status bar height and lets content draw under a see-through status bar.
 * Width and height come from the default display's metrics. The status bar height is found by
 * reflection on an internal dimen class, and setTranslucentStatusBar chooses window flags by API
 * level through setWindowFlag.
 */
package com.dalvotix.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;

public class ScreenUtil {
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    /**
     * Returns -1 when any reflective step or the resource lookup throws; the field holds a
     * resource id, which is then resolved to pixels for this context.
     */
    public static int getStatusBarHeight(Context context) {
        Class<?> dimenClass = null;
        Object dimenInstance = null;
        Field field = null;
        int statusBarResId = 0, statusBarHeight = -1;
        try {
            dimenClass = Class.forName("com.android.internal.R$dimen");
            dimenInstance = dimenClass.newInstance();
            field = dimenClass.getField("status_bar_height");
            statusBarResId = Integer.parseInt(field.get(dimenInstance).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(statusBarResId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeightCompat(Context context) {
        // Below KitKat this returns 0, otherwise whatever getStatusBarHeight gives, including -1.
        int result = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            result = getStatusBarHeight(context);
        }
        return result;
    }

    /**
     * 设置状态栏透明(android 4.4 以上才有效)
     */
    public static void setTranslucentStatusBar(Activity activity) {
        // Only API 19 and 20 set the translucent flag. From Lollipop the flag is cleared and the
        // bar colour made transparent instead, while from KitKat on the layout flags let content
        // draw under the bar.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(activity, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true);
        }

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(activity, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    public static void setWindowFlag(Activity activity, final int bits, boolean on) {

        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Sets or clears only the given bits, e.g. flags 110 with bits 100 turned off gives 010;
        // the attributes must be set again for the window to use them.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
}
