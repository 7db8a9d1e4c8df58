/*
 * Shown after a recording has been saved. It offers to publish the LocalRecord passed in the
 * intent through ShareActivity, or to go back to the local records list. Every exit other than
 * publishing, including the top-bar close button and the system back key, restarts MainActivity
 * with a redirect to local records.
 */
package com.dalvotix.ui.song;

import android.os.Bundle;
import android.view.View;

import com.karaoke.boomsing.R;
import com.dalvotix.base.BaseActivity;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.ormlite.model.LocalRecord;
import com.dalvotix.ui.MainActivity;
import com.dalvotix.utils.ClickUtils;
import com.dalvotix.view.TopBar;

public class PublishActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the "localRecord" extra in onCreate and handed on to ShareActivity under the same
     * key.
     */
    private LocalRecord localRecord;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_publish;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TopBar topBar = (TopBar) findViewById(R.id.top_bar);
        topBar.setTitleText(getString(R.string.sp_saved));
        topBar.setLeftBtnImageRes(R.drawable.song_close);
        topBar.setLeftBtnClickListener(this);

        findViewById(R.id.publish).setOnClickListener(this);
        findViewById(R.id.view).setOnClickListener(this);

        localRecord = (LocalRecord) getIntent().getSerializableExtra("localRecord");
    }

    /**
     * Restarts MainActivity with redirectTo set to local_records instead of only finishing, so
     * leaving lands on the records list.
     */
    private void returnToLocalRecords() {
        Bundle bundle = new Bundle();
        bundle.putString("redirectTo", "local_records");
        ActivityNavigator.restartActivity(this, MainActivity.class, bundle);
    }

    @Override
    public void onClick(View v) {
        // Clicks that ClickUtils does not allow are ignored for every button on this screen.
        if (!ClickUtils.INS.isDefaultClickAllowed()) {
            return;
        }

        if (v.getId() == R.id.left_btn) {
            returnToLocalRecords();
        } else if (v.getId() == R.id.publish) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("localRecord", localRecord);
            // Tells ShareActivity which screen opened it.
            bundle.putString("activity_from", PublishActivity.class.getSimpleName());
            ActivityNavigator.startActivity(this, ShareActivity.class, bundle);
        } else if (v.getId() == R.id.view) {
            returnToLocalRecords();
        }
    }

    @Override
    public void onBackPressed() {
        returnToLocalRecords();
    }
}
