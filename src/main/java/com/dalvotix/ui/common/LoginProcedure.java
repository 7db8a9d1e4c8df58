/*
 * Coordinates the end of a login across screens. Every BaseActivity adds itself on create and
 * removes itself on destroy, so activities holds the open screens. In entry mode, finishLogin
 * closes all but the current screen and opens MainActivity. In plugin mode, which login sets, it
 * closes every tracked screen and fires the stored callback once. requireLogin puts login behind a
 * confirmation dialog.
 */
package com.dalvotix.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.karaoke.boomsing.R;
import com.dalvotix.MyPreference;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.songengine.widget.CommonDialog;
import com.dalvotix.ui.MainActivity;
import com.dalvotix.ui.user.LoginChooseActivity;
import com.dalvotix.ui.user.SignChooseActivity;

import java.util.ArrayList;
import java.util.List;

public enum LoginProcedure {
    INS;
    public enum Type {entry, plugin}
    /**
     * Starts as entry. login switches it to plugin, and only setType switches it back.
     */
    private Type type;
    private List<Activity> activities;
    private Callback callback;

    public void setType(Type type) {
        this.type = type;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    private LoginProcedure() {
        type = Type.entry;
        activities = new ArrayList<>();
    }

    public void finishLogin(Activity currentActivity) {
        if(type == Type.entry) {
            for(Activity activity: activities) {
                if(activity != currentActivity) {
                    activity.finish();
                }
            }

            ActivityNavigator.startActivityWithLocation(currentActivity, new Intent(currentActivity, MainActivity.class));
        } else if(type == Type.plugin){
            for(Activity activity: activities) {
                activity.finish();
            }

            if(callback != null) {
                callback.onLoginSuccess();
                // Cleared after one call, so a later finishLogin cannot fire the same callback
                // twice.
                callback = null;
            }
        }
    }

    /**
     * The dialog's confirm action calls login with the same activity and callback; the cancel
     * action is null.
     */
    public void requireLogin(FragmentActivity activity, Callback callback) {
        CommonDialog dialog = CommonDialog.create(
                activity.getString(R.string.sp_login_frist),
                activity.getString(R.string.sp_have_to_login),
                activity.getString(R.string.sp_login),
                activity.getString(R.string.sp_cancel),
                new com.dalvotix.session.Callback<Object>() {
                    @Override
                    public void accept(Object o) {
                        login(activity, callback);
                    }
                },
                null
                );
        dialog.show(activity.getSupportFragmentManager(), "login_dialog");
    }

    public void login(Context context, Callback callback) {
        type = Type.plugin;
        this.callback = callback;
        // The callback is stored before either screen starts, and it runs only when finishLogin is
        // later called in plugin mode.
        if(MyPreference.INS.hasLastLoggedInUserId()) {
            ActivityNavigator.startActivity(context, LoginChooseActivity.class);
        } else {
            ActivityNavigator.startActivity(context, SignChooseActivity.class);
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onLoginSuccess();
    }
}
