/*
 * Base screen that registers with LoginProcedure.INS while alive, so a finished login can close
 * it, and that turns off the permission request in PermissionActivity.
 */
package com.dalvotix.ui.common;

import android.app.Activity;
import android.os.Bundle;

import com.dalvotix.im.ImAdapter;

public abstract class BaseActivity extends PermissionActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginProcedure.INS.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoginProcedure.INS.removeActivity(this);
    }

    @Override
    protected boolean shouldRequestPermissions() {
        return false;
    }

    /**
     * Tells ImAdapter about the login before LoginProcedure.INS closes the tracked screens and, in
     * entry mode, opens the main screen.
     */
    public void leaveToMain(Activity activity) {
        ImAdapter.INS.onLogin();
        LoginProcedure.INS.finishLogin(activity);
    }
}
