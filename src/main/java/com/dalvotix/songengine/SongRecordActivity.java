/*
 * Runs the shared screen for recording a song over an accompaniment. Subclasses create the
 * presenter, fill in the abstract hooks and draw the lyrics and time, while this class handles
 * permissions, the toolbar, dialogs, and the flows that stop, restart and save a recording. The
 * presenter reports back through RecordListener, which mostly posts numbered messages to UiHandler
 * so that UI work runs on the thread that called onCreate. The position field is written by both
 * sides. Saving stops the presenter, then PrepareTask waits in the background until the audio
 * session's write cursor is done, and then opens SongMixActivity with request code 110.
 */
package com.dalvotix.songengine;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.karaoke.boomsing.R;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.common.AnalyticsTracker;
import com.dalvotix.ormlite.model.Accompaniment;
import com.dalvotix.songengine.utils.ScreenUtils;
import com.dalvotix.songengine.widget.CheckIcon;
import com.dalvotix.songengine.widget.CommonDialog;
import com.dalvotix.songengine.widget.ReverbPopup;
import com.dalvotix.songengine.widget.SongCountDownDots;
import com.dalvotix.ui.MainActivity;
import com.dalvotix.utils.ClickUtils;
import com.dalvotix.utils.DialogUtil;
import com.dalvotix.utils.DisplayUtils;
import com.dalvotix.view.MicView;
import com.dalvotix.view.PopListDialog;
import com.midenix.songengine.lrc.model.LyricLine;
import com.midenix.songengine.presenter.record.RecordPresenter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Abstract base for the recording screen. A subclass must assign presenter before the user can tap
 * a control or the activity can stop, because onStop, pauseRecord, resumeRecord and
 * hasEnoughRecording call it without a null check.
 */
public abstract class SongRecordActivity extends ToolbarActivity implements View.OnClickListener{

    protected RecordPresenter presenter;
    /**
     * Created in onCreate on the UI thread. Every message posted by RecordListener,
     * throttleMicRefresh and sendPrepareMessage is therefore handled on that thread.
     */
    protected Handler handler = null;
    private MicView mMicView;
    private SongCountDownDots mCountDownDots;
    /**
     * With the default of 0, no position is below songDuration, so confirmEnd never offers to end
     * early unless a subclass raises it.
     */
    protected long songDuration = 0L;
    /**
     * Last time reported by the presenter's onPosition. It is reset to 0 by stopRecord, onStop and
     * onSeek, and confirmEnd receives it when the end icon is tapped.
     */
    protected long position = 0;
    protected String timeText = "00:00";
    /**
     * Sent to presenter.setOffset on every seek callback. It stays 0 unless a subclass changes it.
     */
    protected int leadInMs = 0;
    private Random random = new Random();
    /**
     * Wall-clock time of the last posted mic refresh, used by throttleMicRefresh.
     */
    private long lastMicRefresh = 0;
    /**
     * Built on the first call to showEffectMenu and reused after that, so its dismiss listener is
     * attached only once.
     */
    private ReverbPopup reverbPopup = null;
    /**
     * Screen scale from ScreenUtils, kept for subclasses to use.
     */
    protected float density;
    /**
     * Set by a subclass. PrepareTask passes it to SongMixActivity as a Serializable extra.
     */
    protected Accompaniment accompaniment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLeftIcon(R.drawable.song_close);
        setTitleColor(R.color.grey_singer_color);
        setLeftClickListener(this);
        setRightClickListener(this);
        // The handler must exist before prepareRecord registers RecordListener, because every
        // callback posts to it.
        handler = new UiHandler(this);
        CheckIcon againIcon = (CheckIcon) findViewById(R.id.icon_agian);
        // The again and end icons forward their clicks here, so onClick sees them under their own
        // ids.
        againIcon.setForwardedClickListener(this);
        CheckIcon endIcon = (CheckIcon) findViewById(R.id.icon_end);
        endIcon.setForwardedClickListener(this);
        mMicView = (MicView) findViewById(R.id.icon_effect);
        mMicView.setOnClickListener(this);
        mCountDownDots = (SongCountDownDots) findViewById(R.id.count_down_dots);
        density = ScreenUtils.getScreenScale(this);
    }

    /**
     * Posts at most one mic refresh per 100 ms of wall time. For example, with lastMicRefresh at
     * 1000, calls at 1050 and 1100 are dropped and a call at 1101 posts.
     */
    protected void throttleMicRefresh(long position) {
        long now = System.currentTimeMillis();
        if (now - lastMicRefresh > 100) {
            // 516: refresh the mic level
            Message m = Message.obtain(handler, 516);
            handler.sendMessage(m);
            lastMicRefresh = System.currentTimeMillis();
        }
    }


    /**
     * Any value of 0 or below, or of 1 or above, hides the dots. For example, 0.5 shows them and
     * passes 0.5 to setPostIndex, and the exit path passes 1 just to hide them.
     */
    protected void setCountDownProgress(float percentage) {
        if (percentage <= 0 || percentage >= 1) {
            mCountDownDots.setVisibility(View.INVISIBLE);
        } else {
            // Visibility is set only when it changes, which avoids a redundant call on every
            // progress update.
            if (mCountDownDots.getVisibility() != View.VISIBLE) {
                mCountDownDots.setVisibility(View.VISIBLE);
            }
            mCountDownDots.setPostIndex(percentage);
        }
    }

    /**
     * A recordType extra of "2" marks a collaborative recording, which logs an extra collab_ event
     * next to the plain one. A missing extra returns false.
     */
    protected boolean isCollabRecord() {
        String recordType = getIntent().getStringExtra("recordType");
        return recordType != null && recordType.equals("2");
    }

    @Override
    public void onClick(View v) {
        // A click that ClickUtils rejects is ignored entirely, including the left button.
        if (!ClickUtils.INS.isDefaultClickAllowed())
            return;
        int id = v.getId();
        if (id == R.id.left_btn) {
            showExitDialog();

        } else if (id == R.id.icon_agian) {
            if (isCollabRecord()){
                AnalyticsTracker.logEvent("collab_record_restart_touch");
            }
            AnalyticsTracker.logEvent("record_restart_touch");
            confirmRestart();

        } else if (id == R.id.icon_end) {
            AnalyticsTracker.logEvent("record_end_touch");
            // Passes the last reported position. confirmEnd compares it with songDuration, while
            // its 30000 check reads the presenter's position directly.
            confirmEnd(position);

        } else if (id == R.id.icon_effect) {
            // Recording is paused before the menu opens. The popup's dismiss listener applies the
            // chosen effect and resumes.
            pauseRecord();
            showEffectMenu();

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        DisplayUtils.keepScreenOn(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DisplayUtils.allowScreenOff(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // If playback is still running when the screen leaves the foreground, recording pauses and
        // the effect menu opens. The user then resumes on return by dismissing that popup.
        if (presenter.isPlaying()) {
            pauseRecord();
            showEffectMenu();
        }
    }

    /**
     * Runs on the presenter callback's thread with the line passed to onLyricResume.
     */
    protected abstract void onResumeFromLine(LyricLine data);

    /**
     * Runs on the UI thread with the time from onSeek, delivered as message 519.
     */
    protected abstract void onSongDurationKnown(long durationMs);

    /**
     * Runs on the UI thread with the current position field, delivered as message 513.
     */
    protected abstract void onPositionChanged(long position);

    /**
     * Runs from checkPermissions when both checked permissions are already granted, or from
     * onRequestPermissionsResult once all three are granted.
     */
    protected abstract void startRecord();

    protected abstract void onRecordAborted();

    /**
     * Called by stopRecord after presenter.stop(false) and before pending handler messages are
     * cleared.
     */
    protected abstract void onRecordStopped();


    protected void pauseRecord() {
        presenter.pause();
    }

    protected void resumeRecord() {
        presenter.resume();
    }

    protected void checkPermissions() {
        // Only storage writing and audio recording are checked. If either is missing, all three
        // permissions are requested with code 258, and startRecord waits for the result.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED
                ) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.MODIFY_AUDIO_SETTINGS },
                    258);
        } else {
            startRecord();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 258) {
            // Starts only when the first three results are all granted. An empty result, as from a
            // cancelled request, or any denial shows the error dialog after 100 ms, and that
            // dialog's positive button runs checkPermissions again.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1]== PackageManager.PERMISSION_GRANTED
                    && grantResults[2]== PackageManager.PERMISSION_GRANTED) {
                startRecord();
            } else {
                showRecordError();
            }
        }
        // The superclass receives every result, including codes other than 258.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }



    private void confirmRestart() {
        // Asks before singing again. Confirming calls restartRecord, and cancelling dismisses the
        // dialog and resumes.
        final CommonDialog dialog = new CommonDialog();
        Bundle bundle = new Bundle();
        bundle.putString("song_dialog_content", getString(R.string.sp_song_dialog_singagine));
        bundle.putString("song_dialog_positce_btn", getString(R.string.sp_song_dialog_ok));
        bundle.putString("song_dialog_negotive_btn", getString(R.string.sp_song_dialog_cancel));
        dialog.setArguments(bundle);
        dialog.setButtonListener(new CommonDialog.CommonDialogListener() {
            @Override
            public void onPositive() {
                if (isCollabRecord()){
                    AnalyticsTracker.logEvent("collab_record_restart_done");
                }
                AnalyticsTracker.logEvent("record_restart_done");
                restartRecord();
            }

            @Override
            public void onNegative() {
                dialog.dismiss();
                resumeRecord();
            }
        });
        // Recording is paused before the dialog shows, so nothing is captured while the user
        // decides.
        pauseRecord();
        dialog.show(getSupportFragmentManager(), "confirm sing agin");
    }

    private void applyEffect(int idx) {
        // The popup id is passed unchanged as the effect.
        presenter.setEffect(idx);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 110: returning from SongMixActivity
        if (requestCode == 110){
            // Only a RESULT_OK return from the mix screen whose song_sing_again extra is true
            // restarts recording. Any other return leaves the screen as it is.
            if (resultCode == RESULT_OK && data.getBooleanExtra("song_sing_again", false)) {
                Bundle bundle = new Bundle();
                bundle.putString("pagefrom", "从预览页的重唱操作过来");
                AnalyticsTracker.logEvent("record_page", bundle);
                if (isCollabRecord()) {
                    AnalyticsTracker.logEvent("collab_record_page_open");
                }
                restartRecord();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the screen directly. It always goes through the exit menu, which
        // pauses recording first.
        showExitDialog();
    }

    @Override
    protected void onDestroy() {
        // Queued messages are removed before the presenter stops, so no UiHandler case runs during
        // teardown.
        handler.removeCallbacksAndMessages(null);
        if (presenter != null) {
            presenter.stop(true);
        }
        super.onDestroy();
    }

    /**
     * Builds the pause menu. Save is offered only once the presenter's position reaches 30000;
     * before that a save_none item is shown, and the switch has no case for it.
     */
    private void showExitDialog() {
        List<PopListDialog.PopItem> items = new ArrayList<>();
        items.add(new PopListDialog.PopItem("resume", R.drawable.pop_play, getString(R.string.sp_continue_record)));
        if (hasEnoughRecording()) {
            items.add(new PopListDialog.PopItem("save", R.drawable.icon_pop_save, getString(R.string.sp_save_early)));
        } else {
            items.add(new PopListDialog.PopItem("save_none", R.drawable.icon_pop_save, getString(R.string.sp_sing_longer_to_save), false));
        }
        items.add(new PopListDialog.PopItem("exit", R.drawable.pop_close, getString(R.string.sp_exit)));
        items.add(new PopListDialog.PopItem("restart", R.drawable.pop_restart, getString(R.string.sp_song_restart)));
        PopListDialog dialog = new PopListDialog(this, items, new PopListDialog.OnPopItemSelectedListener() {
            @Override
            public void onItemSelected(int position, PopListDialog.PopItem item) {
                switch (item.key) {
                    case "resume":
                        resumeRecord();
                        break;
                    case "save":
                        stopRecord(true);
                        break;
                    case "exit":
                        AnalyticsTracker.logEvent("record_close_done");
                        stopRecord(false);
                        // Passing 1 hides the count-down dots before finish, which also restarts
                        // MainActivity.
                        setCountDownProgress(1);
                        finish();
                        break;
                    case "restart":
                        restartRecord();
                        break;
                }
            }
        });
        // Recording is paused before the menu opens, and only the resume, save and restart choices
        // change that state.
        pauseRecord();
        dialog.show();
    }

    @Override
    public void finish() {
        // Every finish, including the one from the permission error dialog, also restarts
        // MainActivity through ActivityNavigator.
        super.finish();
        ActivityNavigator.restartActivity(this, MainActivity.class);
    }

    private boolean hasEnoughRecording() {
        // Reads the presenter's position, not the position field. A value of 29999 returns false
        // and 30000 returns true.
        return presenter.getPosition() >= 30000;
    }

    /**
     * There are three outcomes. Below 30000 the user gets a notice and recording resumes on either
     * button. Below songDuration the user is asked whether to end early. Otherwise no dialog
     * appears and recording is stopped and saved.
     */
    private void confirmEnd(final long position) {
        if (!hasEnoughRecording()) {
            // This branch is chosen from the presenter's own position, even though the later
            // branches use the position argument.
            final CommonDialog dialog = new CommonDialog();
            Bundle bundle = new Bundle();
            bundle.putString("song_dialog_content", getString(R.string.sp_song_record_less));
            bundle.putString("song_dialog_positce_btn", getString(R.string.sp_song_dialog_ok));
            dialog.setArguments(bundle);
            dialog.setButtonListener(new CommonDialog.CommonDialogListener() {
                @Override
                public void onPositive() {
                    AnalyticsTracker.logEvent("record_end_less");
                    dialog.dismiss();
                    resumeRecord();
                }

                @Override
                public void onNegative() {
                    resumeRecord();
                }
            });
            pauseRecord();
            dialog.show(getSupportFragmentManager(), "endDialog");

        } else if (position < songDuration) {
            final CommonDialog dialog = new CommonDialog();
            Bundle bundle = new Bundle();
            // This is logged when the dialog is shown, before the user chooses, and is skipped
            // for opera arias.
            if (!presenter.isOperaArias()){
                Bundle b = new Bundle();
                b.putString("method","提前结束录制成功");
                AnalyticsTracker.logEvent("record_sucess",b);
                if (isCollabRecord()) {
                    AnalyticsTracker.logEvent("synthesis_join_sucess");
                }
            }
            bundle.putString("song_dialog_content", getString(R.string.sp_song_record_short));
            bundle.putString("song_dialog_positce_btn", getString(R.string.sp_song_dialog_ok));
            bundle.putString("song_dialog_negotive_btn", getString(R.string.sp_song_dialog_cancel));
            dialog.setArguments(bundle);
            dialog.setButtonListener(new CommonDialog.CommonDialogListener() {
                @Override
                public void onPositive() {
                    stopRecord(true);
                    dialog.dismiss();
                }

                @Override
                public void onNegative() {
                    resumeRecord();
                    dialog.dismiss();
                }
            });
            pauseRecord();
            dialog.show(getSupportFragmentManager(), "endDialog");
        } else {
            // Stops and saves at once, with no pause and no dialog.
            stopRecord(true);
        }

    }

    private void showEffectMenu() {
        if (reverbPopup == null) {
            reverbPopup = new ReverbPopup(this);
            // Every dismissal applies the popup's id as the effect and resumes, so closing the
            // popup always continues the recording.
            reverbPopup.setDismissListener(new ReverbPopup.ReverbDismissListener() {
                @Override
                public void onDismissed(int id) {
                    applyEffect(id);
                    resumeRecord();
                }
            });

        }
        reverbPopup.toggle(findViewById(R.id.container));
    }

    /**
     * Runs on the UI thread through message 514. Each call registers a fresh RecordListener, sets
     * the music volume to 100 and then prepares. A null presenter makes this a no-op.
     */
    protected void prepareRecord() {
        if (presenter != null) {
            presenter.setCallback(new RecordListener(this));
            presenter.getAudioSession().setMusicVolume(100f);
            presenter.prepare();
        }

    }

    protected void stopRecord(boolean toSave) {
        if (presenter != null) {
            // The order matters. The presenter stops first, then the subclass hook runs, and only
            // then are queued messages dropped, so stale 513, 516 and 520 updates from before the
            // stop are discarded. A pending showRecordError runnable is cancelled as well.
            presenter.stop(false);
            onRecordStopped();
            handler.removeCallbacksAndMessages(null);
        }
        // Reset even when there is no presenter, so the next confirmEnd starts from 0.
        position = 0;
        if (toSave) {
            // Saving never happens inline. PrepareTask waits for decoding and then opens the mix
            // screen.
            new PrepareTask(this).execute();
        }

    }

    private void restartRecord() {
        if (presenter != null) {
            stopRecord(false);
            // waitForStop blocks, so it runs on a new thread. If it returns false, nothing is
            // prepared again and the screen stays stopped.
            new Thread(){
                @Override
                public void run() {
                    boolean isStop = presenter.waitForStop();
                    if (isStop){
                        onRecordReady();
                    }
                }
            }.start();

        }
    }

    protected void onRecordReady() {
        // Called on the restart worker thread. The 514 message moves the prepare step back to the
        // UI thread.
        sendPrepareMessage();
    }

    private void refreshMicLevel() {
        // Sets the mic view to a random value from 0 to 99 on each call. No audio level is read
        // here.
        mMicView.setProgress(random.nextInt(100));
    }

    private void showRecordError() {
        // Shown 100 ms later through the handler. Both the permission failure and message 521 from
        // onFinished lead here. Positive runs checkPermissions again, and negative finishes the
        // screen.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final CommonDialog dialog = new CommonDialog();
                Bundle bundle = new Bundle();
                bundle.putString("song_dialog_content", getString(R.string.sp_record_error));
                bundle.putString("song_dialog_positce_btn", getString(R.string.sp_song_dialog_ok));
                bundle.putString("song_dialog_negotive_btn", getString(R.string.sp_song_dialog_cancel));
                dialog.setArguments(bundle);
                dialog.setButtonListener(new CommonDialog.CommonDialogListener() {
                    @Override
                    public void onPositive() {
                        checkPermissions();
                    }

                    @Override
                    public void onNegative() {
                        finish();
                    }
                });
                dialog.show(getSupportFragmentManager(), "recordError");
            }
        }, 100);
    }

    protected void sendPrepareMessage() {
        // 514: prepare the presenter on the UI thread
        handler.sendEmptyMessage(514);
    }

    /**
     * Holds the activity weakly so the presenter's callback does not keep it alive. Each callback
     * does nothing once the activity is gone or finishing. UI updates go through handler messages,
     * while onResumeFromLine and onRecordAborted are called directly on the callback's thread.
     */
    private static class RecordListener implements RecordPresenter.RecordCallback {

        /**
         * Time of the last forwarded progress update, so each listener throttles on its own.
         */
        private long lastProgressTime = 0;
        private WeakReference<SongRecordActivity> activityRef = null;

        RecordListener(SongRecordActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onProgress(long prepared, long length) {
            SongRecordActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                // Forwards at most one update per 100 ms, but the final one where prepared reaches
                // length is always sent. For example, prepared 50 of 200 sends 0.25, and 200 of
                // 200 sends 1, which hides the dots.
                if ((System.currentTimeMillis() - lastProgressTime) > 100L || prepared >= length) {
                    Message msg = Message.obtain(activity.handler, 520);
                    float percentage = prepared * 1f / length;
                    msg.obj = percentage;
                    activity.handler.sendMessage(msg);
                    lastProgressTime = System.currentTimeMillis();
                }
            }
        }

        @Override
        public void onLyricResume(Object lineData) {
            SongRecordActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                // The presenter must pass a LyricLine here, because any other type throws
                // ClassCastException on the callback thread.
                LyricLine data = (LyricLine) lineData;
                activity.onResumeFromLine(data);
            }
        }

        @Override
        public void onFinished() {
            SongRecordActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()){
                // Message 521 shows the record error dialog.
                activity.handler.sendEmptyMessage(521);
            }

        }

        @Override
        public void onStop(boolean isStop) {
            SongRecordActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                // Every stop resets the position and refreshes the display, whether or not the
                // recording reached its end.
                activity.position = 0;
                activity.handler.sendEmptyMessage(513);
                if (isStop) {
                    if (!activity.presenter.isOperaArias()){
                        Bundle bundle = new Bundle();
                        bundle.putString("method","到达录制时长结束");
                        AnalyticsTracker.logEvent("record_sucess",bundle);
                        if (activity.isCollabRecord()) {
                            AnalyticsTracker.logEvent("synthesis_join_sucess");
                        }
                    }

                    // UiHandler still saves only when the presenter's position is at least 30000,
                    // so shorter recordings that reach their end are not saved.
                    activity.handler.sendEmptyMessage(515);
                }
                // Logged for opera arias on every stop, whether or not isStop is true.
                if (activity.presenter.isOperaArias()){
                    AnalyticsTracker.logEvent("freestyle_record_success");
                }
            }
        }

        @Override
        public void onPosition(long time) {
            SongRecordActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                // Written on the callback thread and read on the UI thread by message 513 and by
                // onClick.
                activity.position = time;
                activity.throttleMicRefresh(time);
            }
        }

        /**
         * The 519 message is queued before 513, so onSongDurationKnown runs before the position
         * display is refreshed to 0. onRecordAborted runs immediately, ahead of both.
         */
        @Override
        public void onSeek(long time) {
            SongRecordActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                // The offset is reset to leadInMs before the duration message is queued.
                activity.presenter.setOffset(activity.leadInMs);
                Message m = Message.obtain(activity.handler, 519);
                m.obj = time;
                m.sendToTarget();
                activity.position = 0;
                activity.handler.sendEmptyMessage(513);
                activity.onRecordAborted();

            }
        }
    }

    /**
     * Holds the activity weakly and ignores every message once the activity is gone or finishing.
     * For example, a 515 arriving after exit does nothing.
     */
    private static class UiHandler extends Handler {

        private WeakReference<SongRecordActivity> activityRef = null;

        UiHandler(SongRecordActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SongRecordActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                switch (msg.what) {
                    case 513:
                        // refresh the position display
                        activity.onPositionChanged(activity.position);
                        break;
                    case 516:
                        activity.refreshMicLevel();
                        break;
                    case 515:
                        // recording reached its end; save if long enough
                        if (activity.hasEnoughRecording()) {
                            activity.stopRecord(true);
                        }

                        break;
                    case 520:
                        // msg.obj is the boxed Float set in onProgress.
                        float percentage = (Float) msg.obj;
                        activity.setCountDownProgress(percentage);
                        break;
                    case 521:
                        activity.showRecordError();
                        break;
                    case 519:
                        // msg.obj is the boxed Long that onSeek set from its time.
                        long time = (Long) msg.obj;
                        activity.onSongDurationKnown(time);
                        break;
                    case 514:
                        activity.prepareRecord();
                        break;
                }
            }
        }
    }

    /**
     * Shows a loading dialog, waits in the background for the accompaniment to finish decoding,
     * and then opens the mix screen with request code 110. That result is handled by
     * onActivityResult.
     */
    static class PrepareTask extends AsyncTask<String, Void, Boolean> {

        private WeakReference<SongRecordActivity> activityRef;
        /**
         * Stays null if the activity was already collected when onPreExecute ran.
         */
        private Dialog loadingDialog;

        PrepareTask(SongRecordActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            Context context = activityRef.get();
            if (context != null) {
                loadingDialog = DialogUtil.showDialog(context, context.getString(R.string.sp_handle_bg));
            }

        }

        @Override
        protected Boolean doInBackground(String... params) {
            return waitForAccompanimentDecoded(params);

        }

        /**
         * Returns true at once if the accompaniment's raw PCM is fully written. Otherwise it polls
         * every 100 ms until it is, and an interrupt is printed and polling continues. It returns false
         * only when the activity has been collected, and then onPrepared just dismisses the
         * dialog.
         */
        protected Boolean waitForAccompanimentDecoded(String... params) {
            SongRecordActivity activity = activityRef.get();
            if (activity != null) {
                // The presenter and its audio session are read here from the background thread.
                if (activity.presenter.getAudioSession().isWriteCursorDone()) {
                    return true;
                } else {
                    // wait until the audio session has finished
                    while (!activity.presenter.getAudioSession().isWriteCursorDone()) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            // An interrupt is printed and the loop keeps polling, so this wait
                            // ends only when the write cursor is done.
                            e.printStackTrace();
                        }
                    }
                    return true;
                }


            } else {
                return false;
            }


        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread, so the dialog can be dismissed and the activity started
            // safely from onPrepared.
            onPrepared(result);
        }

        protected void onPrepared(Boolean result) {
            DialogUtil.dismissDialog(loadingDialog);
            if (result) {
                SongRecordActivity activity = activityRef.get();
                if (activity != null) {
                    Bundle bundle = new Bundle();
                    // The accompaniment and the audio session travel as Serializable extras, so
                    // both types must be Serializable.
                    bundle.putSerializable("accompaniment", activity.accompaniment);
                    bundle.putSerializable("audioSession", activity.presenter.getAudioSession());
                    ActivityNavigator.startActivityForResult(activity,
                            SongMixActivity.class, 110, bundle);
                }
            }

        }
    }


}
