/*
 * Shows short toasts through a single shared Toast. After the first call, each later call only
 * replaces its text and shows it again.
 */
package com.telnovel.tudcsdk.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtils {
    private static Toast toast;
    
    public static void showToast(Context context, String value) {
        // An empty or null message, or a null context, returns without showing anything.
        if (TextUtils.isEmpty(value)) {
            return;
        }
        if (context == null) {
            return;
        }
        // The context from the first successful call creates the toast and stays held, and
        // contexts from later calls are not used.
        if (toast != null) {
            toast.setText(value);
        } else {
            toast = Toast.makeText(context, value, Toast.LENGTH_SHORT);
        }
        toast.show();
    }
    
}
