package com.dalvotix.utils;

import android.content.Context;
import android.view.View;

/**
 * Soft keyboard helpers for screens; the view may be null when nothing has focus.
 */
public class KeyboardUtils {

    public static void hideKeyboard(View view, Context context) {
        if (view != null) {
            DisplayUtils.hideKeyboard(view);
        }
    }

    public static void hideSoftInput(View view, Context context) {
        hideKeyboard(view, context);
    }

    public static void hideSoftKeyboard(View view, Context context) {
        hideKeyboard(view, context);
    }

    public static void showKeyboard(View view, Context context) {
        if (view != null) {
            DisplayUtils.showKeyboard(view);
        }
    }
}
