/*
 * Shows and dismisses the app's ProgressDialog while swallowing failures: showDialog returns null
 * when the context is null or show throws, so callers must check for null, and dismissDialog
 * ignores a null dialog and only prints any exception from dismiss.
 */
package com.dalvotix.utils;

import android.app.Dialog;
import android.content.Context;

import com.dalvotix.view.ProgressDialog;

public class DialogUtil {

    public static ProgressDialog showDialog(Context context, String msg) {
        ProgressDialog pd = createDialog(context, msg);
        if (pd != null) {
            try {
                pd.show();
                return pd;
            } catch (Exception ex) {
            	ex.printStackTrace();
            }
        }
        return null;
    }

    private static ProgressDialog createDialog(Context context, String msg) {
        if (context == null) {
            return null;
        }

        return new ProgressDialog(context, msg);
    }

    public static void dismissDialog(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
