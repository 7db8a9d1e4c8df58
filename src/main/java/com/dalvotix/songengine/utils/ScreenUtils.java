/*
 * Static helpers for display sizes, a few UI strings and a seconds formatter. Width and height
 * come from the default display's getMetrics; the full height comes from getRealMetrics called by
 * reflection, and the navigation bar height is the difference of the two. formatTime keeps its
 * working values in public static fields, which each positive input overwrites.
 */
package com.dalvotix.songengine.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.karaoke.boomsing.R;

import java.lang.reflect.Method;

public class ScreenUtils {
    public static StringBuilder timeBuilder = new StringBuilder();
    public static int currentUnit;
    public static int totalSeconds;

    // Formats a number of seconds as [HH:]MM:SS
    public static String formatTime(long seconds) {
        // Zero and negative inputs both give 00:00.
        if (seconds <= 0) {
            return "00:00";
        }
        totalSeconds = (int) seconds;
        currentUnit = 0;
        timeBuilder.setLength(0);
        // Hours appear only when nonzero: 3725 gives 1 hour, and the 125 s left give 02 minutes
        // and 05 seconds, so 01:02:05; 595 gives 09:55.
        currentUnit = totalSeconds / 3600;
        if (currentUnit > 0) {
            timeBuilder.append(currentUnit < 10 ? "0" : "").append(currentUnit).append(':');
        }
        currentUnit = totalSeconds % 3600;
        currentUnit /= 60;
        timeBuilder.append(currentUnit < 10 ? "0" : "").append(currentUnit).append(':');
        currentUnit = (totalSeconds % 3600) % 60;
        timeBuilder.append(currentUnit < 10 ? "0" + currentUnit : currentUnit);
        return timeBuilder.toString();
    }

    /**
     * Pixel width from getMetrics, which follows the current orientation.
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        return width;
    }

    /**
     * The length that sizes scale with: the screen width in pixels.
     */
    public static float getScreenScale(Context context) {
        return getScreenWidth(context);
    }

    /**
     * A dialog over a full-screen activity keeps that activity's window full screen.
     */
    public static void setScreenFlags(Activity activity) {
        activity.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Looked up on each call from the given context, so it follows that context's current
     * language.
     */
    public static String getMixTipTitle(Context context) {
        return context.getResources().getString(R.string.sp_mix_tip_title);
    }

    public static String getMixTipContent(Context context) {
        return context.getResources().getString(R.string.sp_mix_tip_content);
    }

    public static String getRecordFinishText(Context context) {
        return context.getResources().getString(R.string.sp_song_record_finish);
    }

    public static String getRecordFinishTipsText(Context context) {
        return context.getResources().getString(R.string.sp_song_record_finish_tips);
    }
    public static int getRealScreenHeight(Context context){
        int result = 0;
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        try {
            Class<?> c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics",DisplayMetrics.class);
            // getRealMetrics includes the system bars. On any reflection failure the stack trace
            // is printed and 0 is returned, and getNavigationBarHeight then comes out negative by
            // the usable height.
            method.invoke(defaultDisplay, dm);
            result = dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    public static int getNavigationBarHeight(Context context){
        return getRealScreenHeight(context)-getScreenHeight(context);
    }

    public static int getScreenHeight(Context context){
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // getMetrics gives the size usable by the app, which leaves out the navigation bar.
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }
}
