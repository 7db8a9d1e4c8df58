package com.dalvotix.view.photopicker.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.app.Fragment;

/**
 * Whether a screen can still take work such as an image load: an activity that is neither
 * finishing nor destroyed, a fragment added to such an activity, or a context that leads to one
 * (a context without an activity counts as alive). The screens call these under several names.
 */
public class ActivityStateUtils {

    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isFragmentAlive(Fragment fragment) {
        return fragment != null && fragment.isAdded() && isActivityAlive(fragment.getActivity());
    }

    public static boolean isContextAlive(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return isActivityAlive((Activity) context);
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context != null;
    }

    public static boolean isActive(Activity activity) {
        return isActivityAlive(activity);
    }

    public static boolean isActivityValid(Activity activity) {
        return isActivityAlive(activity);
    }

    public static boolean isActive(Fragment fragment) {
        return isFragmentAlive(fragment);
    }

    public static boolean isAlive(Fragment fragment) {
        return isFragmentAlive(fragment);
    }

    public static boolean isFragmentActive(Fragment fragment) {
        return isFragmentAlive(fragment);
    }

    public static boolean isContextValid(Context context) {
        return isContextAlive(context);
    }
}
