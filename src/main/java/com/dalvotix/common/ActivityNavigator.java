/*
 * Starts activities and keeps a singleton stack of live activities. The static helpers build an
 * Intent from a class plus optional Bundle extras and flags; the restart variants add an
 * "is_restart" extra and clear the task. The instance methods work on the shared stack, which push
 * creates on first use, so push must run before the find or finish methods, which read
 * activityStack without a null check. The class also routes user-home and share-page requests,
 * choosing the target from the session or the upload state.
 */
package com.dalvotix.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.karaoke.boomsing.R;
import com.dalvotix.ormlite.model.LocalRecord;
import com.dalvotix.session.UserSession;
import com.dalvotix.songengine.widget.CommonDialog;
import com.dalvotix.ui.song.ShareActivity;
import com.dalvotix.ui.user.OtherUserHomeActivity;
import com.dalvotix.ui.user.UserHomeActivity;
import com.dalvotix.uploads.UploadThread;

import java.util.Iterator;
import java.util.Stack;

public class ActivityNavigator {
    private static ActivityNavigator instance;
    private Stack<Activity> activityStack;

    private ActivityNavigator() {

    }

    /**
     * 单一实例
     */
    public static ActivityNavigator getInstance() {
        // Created on the first call; every later call returns the same navigator.
        if (instance == null) {
            instance = new ActivityNavigator();
        }
        return instance;
    }

    public static void startActivity(Context context, Class cls) {
        startActivity(context, cls, null);
    }

    /**
     * No flags are set, so the launch follows the default task behaviour of the given context.
     */
    public static void startActivity(Context context, Class cls, Bundle bundle) {
        startActivityWithFlags(context, cls, bundle, null);
    }

    public static void restartActivity(Context context, Class cls) {
        restartActivity(context, cls, null);
    }

    /**
     * A null bundle is replaced so the "is_restart" flag can always be added; a bundle the caller
     * passes in is modified in place. NEW_TASK combined with CLEAR_TASK finishes every activity in
     * the existing task before the new one starts.
     */
    public static void restartActivity(Context context, Class cls, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putBoolean("is_restart", true);
        startActivityWithFlags(context, cls, bundle, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    /**
     * flags is a boxed Integer so null can mean "leave the Intent's flags alone". setFlags
     * replaces any existing flags rather than adding to them.
     */
    private static void startActivityWithFlags(Context context, Class cls, Bundle bundle, Integer flags) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (flags != null) {
            intent.setFlags(flags);
        }
        context.startActivity(intent);
    }

    /**
     * The result comes back to the activity's onActivityResult with the given requestCode.
     */
    public static void startActivityForResult(Activity activity, Class cls, int requestCode, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The Context comes from the fragment, and the result is delivered to the fragment's
     * onActivityResult rather than to its host's.
     */
    public static void startActivityForResult(Fragment fragment, Class cls, int requestCode, Bundle bundle) {
        Intent intent = new Intent(fragment.getContext(), cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * 添加Activity到堆栈
     */
    public void push(Activity activity) {
        // This is the only place the stack is created.
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
        activityStack.add(activity);
    }

    /**
     * 结束指定的Activity
     */
    public void finishActivity(Activity activity) {
        // A null activity is ignored; otherwise the entry is removed from the stack and then
        // finished.
        if (activity != null) {
            activityStack.remove(activity);
            activity.finish();
        }
    }

    /**
     * Does nothing unless an activity with this simple class name is on the stack. Every other
     * entry is finished but is not removed from the stack here. Matching uses getSimpleName, so
     * classes with the same simple name in different packages count as the same.
     */
    public void finishAllExcept(String name) {
        if (findActivity(name) != null) {
            int len = activityStack.size();
            for (int i = 0; i < len; i++) {
                if (activityStack.get(i) != null) {
                    String activityName = activityStack.get(i).getClass().getSimpleName();
                    if (!activityName.equals(name)) {
                        activityStack.get(i).finish();
                    }
                }
            }
        }
    }

    /**
     * Scans from the bottom of the stack, so the earliest pushed match is returned. Null entries
     * are skipped, and null is returned when nothing matches.
     */
    public Activity findActivity(String name) {
        int len = activityStack.size();
        for (int i = 0; i < len; i++) {
            if (activityStack.get(i) != null) {
                String activityName = activityStack.get(i).getClass().getSimpleName();
                if (activityName.equals(name)) {
                    return activityStack.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Drops the entry without calling finish on it.
     */
    public void removeActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
        }
    }

    /**
     * 结束所有指定的Activity
     */
    public void finishAllOfClass(Class<?> cls) {
        // Uses the iterator's remove so entries can be dropped during the loop without a
        // ConcurrentModificationException. Matching is by exact class, so subclasses are left
        // alone.
        for (Iterator<Activity> it = activityStack.iterator(); it.hasNext(); ) {
            Activity activity = it.next();
            if (activity.getClass().equals(cls)) {
                it.remove();
                activity.finish();
            }
        }
    }

    /**
     * 移除并结束所有activity
     */
    public void finishAll() {
        // Each non-null entry is finished first, and then the whole stack is cleared in one step.
        int len = activityStack.size();
        for (int i = 0; i < len; i++) {
            if (activityStack.get(i) != null) {
                activityStack.get(i).finish();
            }
        }
        activityStack.clear();
    }

    /**
     * Returns the live stack, not a copy, so changes made by callers affect the navigator. It is
     * null before the first push.
     */
    public Stack<Activity> getStack() {
        return activityStack;
    }

    /**
     * params must hold "userId". The current user opens their own home without extras; any other
     * user opens OtherUserHomeActivity with params passed on.
     */
    public static void openUserHome(Context context, Bundle params) {
        final String userId = params.getString("userId");
        if (UserSession.getInstance().isCurrentUser(userId)) {
            ActivityNavigator.startActivity(context, UserHomeActivity.class);
        } else {
            ActivityNavigator.startActivity(context, OtherUserHomeActivity.class, params);
        }
    }


    /**
     * Adds the "location_enable" extra, switches screens with a fade animation, and finishes the
     * calling activity so it leaves the back stack.
     */
    public static void startActivityWithLocation(Activity activity, Intent intent) {
        intent.putExtra("location_enable", true);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        activity.finish();
    }

    public static void openSharePage(android.support.v4.app.FragmentActivity fragmentActivity, LocalRecord localRecord, String activityFrom) {
        // While an upload is running, only a dialog is shown and the share screen does not open.
        if (UploadThread.isUploading()) {
            CommonDialog.create(fragmentActivity.getString(R.string.sp_upload_doing)
                    , fragmentActivity.getString(R.string.sp_ok), null, null, null)
                    .show(fragmentActivity.getSupportFragmentManager(), null);
        } else {
            Bundle params = new Bundle();
            params.putSerializable("localRecord", localRecord);
            params.putString("activity_from", activityFrom);
            ActivityNavigator.startActivity(fragmentActivity, ShareActivity.class, params);

        }
    }
}
