/*
 * Reuses one Toast built on the application context, so a new message replaces the one on screen
 * instead of queueing behind it.
 */
package com.dalvotix.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.dalvotix.MainApplication;

public
class ToastUtil {

    private static Toast toast;

    public static void showToast(Context context, String message, int gravity, int x, int y) {
        if(toast == null) {
        	// context is checked only before the first Toast exists and is never used after that.
        	// The Toast is built from MainApplication instead.
        	if(context == null){
        		return;
        	}
            toast = Toast.makeText(MainApplication.getInstance(), "", Toast.LENGTH_SHORT);
        }
        toast.setGravity(gravity, x, y);
        toast.setText(message);
        toast.show();
    }

    public static void showCenteredToast(Context context, String message) {
        // Centred and shifted 100 pixels down.
        showToast(context, message, Gravity.CENTER, 0, 100);
    }

}
