/*
 * Loads the region map off the calling thread and delivers it back through a RegionCallback. The
 * constructor starts a worker thread that builds its own Looper, posts itself one message and
 * loads the map via RegionModel. The worker then quits, so the thread ends. The result is posted
 * to uiHandler, which runs on the Looper of the thread that built this object, so that thread must
 * have a Looper.
 */
package com.telnovel.tudcsdk.login.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telnovel.tudcsdk.login.model.callback.Callbacks;
import com.telnovel.tudcsdk.login.region.model.RegionModel;

import java.util.HashMap;

public class RegionLoader implements RegionListener {
    private Context appContext;
    private LooperThread workerThread;
    private final int messageWhat = 0x3E9;
    private Callbacks.RegionCallback callback = null;
    /**
     * Any exception from the callback, including one from a null callback, is caught and printed
     * rather than rethrown.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == messageWhat) {
                try {
                    callback.onRegionLoaded((HashMap) msg.obj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    class LooperThread extends Thread {
        Handler workerHandler;
        Looper workerLooper;

        @Override
        public void run() {
            Looper.prepare();
            workerLooper = Looper.myLooper();
            workerHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == messageWhat) {
                        loadRegion();
                        // Quitting after the single load lets Looper.loop return and the thread
                        // finish.
                        workerLooper.quit();
                    }
                }
            };
            workerHandler.sendEmptyMessage(messageWhat);
            Looper.loop();
        }
    }

    public RegionLoader(Context context, Callbacks.RegionCallback callback) {
        this.appContext = context;
        workerThread = new LooperThread();
        workerThread.start();
        this.callback = callback;
    }

    private void loadRegion() {
        Message message = Message.obtain();
        message.what = messageWhat;
        message.obj = RegionModel.getInstance().loadRegionMap(appContext);
        uiHandler.sendMessage(message);
    }
}
