/*
 * Installs the MultiDex class loader on a background thread behind a full-screen, title-less
 * screen, with no transition animation. After installing, it asks the application to save a dex
 * digest. Once the task completes, whether it succeeded or not, the activity finishes and the
 * whole process is terminated. The back key is ignored so the user cannot leave while loading
 * runs.
 */
package com.dalvotix.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.view.Window;
import android.view.WindowManager;

import com.karaoke.boomsing.R;
import com.dalvotix.MainApplication;
import com.midenix.songengine.utils.LogUtils;

/**
 * 初始化dex
 */

public class LoadDexActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this runs ahead of
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        overridePendingTransition(R.anim.null_anim, R.anim.null_anim);

        new DexLoadTask().execute();
    }

    /**
     * Left empty so back presses cannot interrupt the loading.
     */
    @Override
    public void onBackPressed() {
    }

    class DexLoadTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {

            try {
                MultiDex.install(getApplication());
                ((MainApplication) getApplication()).saveDexDigest(getApplication());
            } catch (Exception e) {
                // Failures are only logged; onPostExecute still runs, so the process exits either
                // way.
                LogUtils.error("multi-dex", e.getLocalizedMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object param) {
            finish();
            // System.exit ends the entire process, including any other activities or work running
            // in it.
            System.exit(0);
        }
    }

}
