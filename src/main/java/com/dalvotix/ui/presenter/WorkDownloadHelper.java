/*
 * Single-instance helper that starts a download of a Work through WorkDownloadService. It starts
 * the service, binds to it, hands the work to the binder, and unbinds as soon as the binder
 * answers.
 */
package com.dalvotix.ui.presenter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.app.FragmentManager;

import com.dalvotix.bean.Work;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.common.AnalyticsTracker;
import com.dalvotix.service.WorkDownloadService;
import com.dalvotix.songengine.widget.CommonDialog;
import com.dalvotix.ui.user.WorkDownloadActivity;

public enum  WorkDownloadHelper {
    INS;

    public void download(final FragmentManager fragmentManager,final Context context,final Work work){
        AnalyticsTracker.logEvent("download_touch");
        final ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                WorkDownloadService.DownloadBinder binder = (WorkDownloadService.DownloadBinder) service;
                // Result code convention: 0 means the download started and the download list
                // screen opens, a positive code is a string resource id shown in a dialog, and a
                // negative code is ignored.
                int code = binder.downloadWork(work);
                if(code==0){
                    ActivityNavigator.startActivity(context, WorkDownloadActivity.class);
                }else if(code>0){
                    CommonDialog.showOkDialog(fragmentManager,context.getString(code));
                }
                // The connection is used once: it unbinds itself from inside its own callback
                // after handing over the work.
                unbindDownloadService(context, this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        // Starting the service before binding keeps it running after the unbind above, so the
        // download continues.
        startDownloadService(context);
        bindDownloadService(context,connection);
    }

    public void startDownloadService(Context context){
        context.startService(new Intent(context, WorkDownloadService.class));
    }

    public void bindDownloadService(Context context, ServiceConnection conn){
        context.bindService(new Intent(context, WorkDownloadService.class), conn,
                Context.BIND_AUTO_CREATE);
    }

    public void unbindDownloadService(Context context, ServiceConnection conn){
        context.unbindService(conn);
    }
}
