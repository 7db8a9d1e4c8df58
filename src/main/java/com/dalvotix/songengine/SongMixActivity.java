/*
 * Runs the mix screen shown after a recording. The user previews the voice over its accompaniment
 * and adjusts voice volume, accompaniment volume, reverb effect and voice delay. The mix is then
 * encoded to an .aac file, stored as a LocalRecord, and the user is sent on to share, publish or
 * the local record list. Each control change is pushed straight into an AudioMixPresenter built
 * from the AudioSession in the intent. The presenter's callbacks become numbered messages for
 * MixHandler, which applies them on the main thread, and the shared status field decides whether a
 * callback uses the preview codes or the encode codes. onCreate must read the intent extras before
 * initPresenter, which seeds the session, creates the presenter and starts preview after 100 ms.
 */
package com.dalvotix.songengine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.dalvotix.MyPreference;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.common.AnalyticsTracker;
import com.dalvotix.constants.LogEventConst;
import com.dalvotix.ormlite.dao.LocalRecordDao;
import com.dalvotix.ormlite.model.Accompaniment;
import com.dalvotix.ormlite.model.LocalRecord;
import com.dalvotix.session.UserSession;
import com.dalvotix.songengine.bean.EffectItem;
import com.dalvotix.songengine.utils.ScreenUtils;
import com.dalvotix.songengine.utils.SongFileUtils;
import com.dalvotix.songengine.widget.CheckIcon;
import com.dalvotix.songengine.widget.CommonDialog;
import com.dalvotix.songengine.widget.DelayController;
import com.dalvotix.songengine.widget.DelayProgress;
import com.dalvotix.songengine.widget.InputDialog;
import com.dalvotix.songengine.widget.MixProgressDialog;
import com.dalvotix.songengine.widget.SongController;
import com.dalvotix.songengine.widget.SongVolumeController;
import com.dalvotix.songengine.widget.SpacingItemDecoration;
import com.dalvotix.ui.MainActivity;
import com.dalvotix.ui.common.LoginProcedure;
import com.dalvotix.ui.song.PublishActivity;
import com.dalvotix.ui.song.ShareActivity;
import com.dalvotix.view.ToastUtil;
import com.midenix.songengine.presenter.mix.AudioMixPresenter;
import com.midenix.songengine.presenter.queue.callback.MixCallback;
import com.midenix.songengine.session.AudioSession;
import com.midenix.songengine.utils.LogUtils;
import com.midenix.songengine.utils.ValidationUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Acts as the SongController listener for preview transport and as the click listener for the
 * back, sing-again, save and release buttons.
 */
public class SongMixActivity extends ToolbarActivity implements View.OnClickListener, SongController.SongControllerListener {

    /**
     * Read from the "accompaniment" intent extra in onCreate. Supplies the default song name, the
     * work directory for encoding and the ids stored on the LocalRecord.
     */
    private Accompaniment accompaniment;
    /**
     * Created only in onEncodeSuccess. The navigation methods read it, so they work only after a
     * successful encode.
     */
    private LocalRecord localRecord;
    /**
     * Static so the static MixHandler can log with it.
     */
    private static String TAG = "SongMixActivity";
    private RecyclerView reverbGrid;

    /**
     * Created in onCreate before initPresenter, because the presenter callbacks and the delayed
     * auto-play both post to it.
     */
    private MixHandler handler = null;

    /**
     * Static, and holds the activity through a WeakReference, so queued messages do not keep a
     * finished activity alive. Every msg.obj it reads is a Long from the presenter callbacks.
     */
    static class MixHandler extends Handler {
        private WeakReference<SongMixActivity> activityRef = null;

        public MixHandler(SongMixActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final SongMixActivity activity = activityRef.get();
            // Drops messages that arrive after the activity has started finishing or its fragment
            // manager is gone, because every case touches views or dialogs.
            if (activity == null || activity.isFinishing() || activity.getSupportFragmentManager().isDestroyed()) {
                LogUtils.debug(TAG, "outer is unavailble");
                return;
            }

            switch (msg.what) {
                // preview duration
                case 4097: {
                    // The preview duration becomes both the stored duration, which later divides
                    // encode progress and enables seeking, and the seek bar maximum.
                    int duration = ((Long) msg.obj).intValue();
                    activity.setDuration(duration);
                    activity.setSeekMax(duration);
                    break;
                }

                // preview progress
                case 4098: {
                    int progress = ((Long) msg.obj).intValue();
                    activity.setPlayProgress(progress);
                }
                break;

                // preview failed
                case 4099:
                    break;

                // preview finished
                case 4100:
                    // Returns the play controller to its start state once preview playback has
                    // ended successfully.
                    activity.playController.reset();
                    break;

                // encode duration
                case 4113:
                    // Replaces the stored duration with the encode length, so progress ratios in
                    // case 4114 are measured against what is being encoded.
                    activity.setDuration(((Long) msg.obj).intValue());
                    break;

                // encode progress
                case 4114: {
                    // Turns an absolute position into a fraction. For example, 30000 of a duration
                    // of 60000 gives 0.5, shown as "50%". A duration of 0 makes the float division
                    // 0/0 NaN, shown as "0%", or a positive value over 0 Infinity, shown as
                    // "100%".
                    activity.updateProgressText(((Long) msg.obj).floatValue()
                            / activity.getDuration());
                }
                break;

                // encode finished without success
                case 4115:
                    // Reached when the presenter reports onFinished(false). Only the dialog is
                    // closed, and the presenter is not stopped.
                    activity.dismissProgress();
                    ToastUtil.showCenteredToast(activity, activity.getString(R.string.sp_save_fail));
                    break;

                // encode error
                case 4116:
                    // Stops the presenter before closing the dialog, so a failed encode does not
                    // keep running. onError posts this only while encoding.
                    activity.audioPresenter.stop();
                    activity.dismissProgress();
                    ToastUtil.showCenteredToast(activity, activity.getString(R.string.sp_save_fail));
                    break;

                // encode finished
                case 4117:
                    // Posted after the final 100% progress message, so the dialog shows completion
                    // before it is dismissed.
                    activity.onEncodeSuccess();
                    break;

                default:
                    break;
            }
        }
    }

    private View mixDialog;
    private SongController playController;
    private SongVolumeController voiceVolume;
    private SongVolumeController accompanimentVolume;
    private DelayController delayController;
    private TextView delayText;
    private AudioMixPresenter audioPresenter;
    private AudioSession audioSession;
    private RelativeLayout rootLayout;
    /**
     * Reverb effect id shared by the grid, the presenter and the session. onCreate overwrites this
     * default with the session's reverb index before initPresenter uses it.
     */
    private int effectIndex = 8;
    /**
     * Voice slider position on a 0–230 scale, where 210 is unity gain. The default of 180 is 3 dB
     * below it.
     */
    private float voiceVolumeProgress = 180;
    /**
     * Accompaniment slider position, passed to the presenter unchanged as the music volume.
     */
    private float accompanimentVolumeProgress = 100;
    /**
     * Milliseconds, set only through setDuration by the duration messages. It stays 0 until one
     * arrives, which keeps onSeek inactive.
     */
    private long duration = 0;

    /**
     * Replaced in startEncode by a timestamped .aac path in the song's work directory. That path
     * is stored on the LocalRecord.
     */
    private String encodeOutPath = SongFileUtils.getTempDirPath() + "/tmpsda.mp3";
    private MixProgressDialog progressDialog = null;

    /**
     * Written on the main thread by onPlay, by the encode thread, and by the presenter callbacks.
     * It routes progress and duration callbacks to preview or encode messages.
     */
    private Status status = Status.idle;

    private enum Status {
        previewing, encoding, idle
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLeftIcon(R.drawable.back_song);
        setToolbarBackground(R.color.songMixGrayColor);
        setTitle(getResources().getString(R.string.sp_song_preview_title));
        setLeftClickListener(this);
        rootLayout = (RelativeLayout) findViewById(R.id.base_root);
        reverbGrid = (RecyclerView) findViewById(R.id.reverb_grid);
        // Four effect tiles per row.
        GridLayoutManager reverbLayoutManager = new GridLayoutManager(this, 4);
        reverbGrid.setLayoutManager(reverbLayoutManager);
        reverbGrid.addItemDecoration(new SpacingItemDecoration(this, 0.03f, 0f, 0f, 0f));
        ArrayList<EffectItem> effectItems = EffectItems.createEffectList();
        EffectAdapter effectAdapter = new EffectAdapter(this, effectItems);
        reverbGrid.setAdapter(effectAdapter);
        ItemClickSupport itemClickSupport = ItemClickSupport.attach(reverbGrid);
        itemClickSupport.setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, int position, View v) {

                // A click can arrive for a row whose adapter position is already invalid, and
                // looking up an effect with it would fail.
                if (position == RecyclerView.NO_POSITION) {
                    LogUtils.error(TAG, "the position is no position");
                    return;
                }

                EffectAdapter adapter = (EffectAdapter) parent.getAdapter();
                EffectItem effect = adapter.getEffect(position);
                LogUtils.debug(TAG, "click position " + position + " name is " + effect.getName());
                // Selection is toggled first and the id is read back from the adapter, so the id
                // sent to the presenter comes from the adapter's selection state, not from the raw
                // position.
                adapter.toggleSelection(position);

                effectIndex = adapter.getSelectedEffectId();
                audioPresenter.setEffect(effectIndex);
            }
        });

        playController = (SongController) findViewById(R.id.play_controller);
        playController.setSongControllerListener(this);

        voiceVolume = (SongVolumeController) findViewById(R.id.voice_volume);
        // The voice slider range 0–230 spans about -21 dB to +2 dB around the 210 midpoint.
        voiceVolume.setMax(230);
        voiceVolume.setSongVolumeChangeListener(new SongVolumeController.VolumeChangeListener() {
            @Override
            public void onVolumeChanged(int progress) {
                LogUtils.debug(TAG, "voice volume change progress " + progress);
                voiceVolumeProgress = progress;
                if (audioPresenter != null) {
                    // 210对应0dB，转换为dB
                    float dB = (float) (voiceVolumeProgress - 210) / 10;
                    // The dB value becomes a linear percentage. For example, 180 gives -3 dB,
                    // 10^(-3/20) ≈ 0.708, so a multiple of about 70.8, and 230 gives +2 dB, about
                    // 125.9.
                    double power = Math.pow(10, dB / 20);
                    float multiple = (float) (100 * power);
                    // Position 0 would otherwise give -21 dB, about 8.9%. It is forced to 0 so the
                    // voice becomes fully silent.
                    if (voiceVolumeProgress == 0) {
                        multiple = 0;
                    }
                    LogUtils.debug(TAG, "final voice volume change progress " + multiple);
                    audioPresenter.setVoiceVolume(multiple);
                }
            }
        });

        accompanimentVolume = (SongVolumeController) findViewById(R.id.accordition_volume);
        accompanimentVolume.setSongVolumeChangeListener(new SongVolumeController.VolumeChangeListener() {
            @Override
            public void onVolumeChanged(int progress) {
                LogUtils.debug(TAG, "accordion volume change progress " + progress);
                accompanimentVolumeProgress = progress;
                if (audioPresenter != null) {
                    // The accompaniment uses the raw slider position, with no dB mapping.
                    audioPresenter.setMusicVolume(accompanimentVolumeProgress);
                }
            }
        });
        delayController = (DelayController) findViewById(R.id.delay_controller);
        delayController.setAddClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float delay = delayController.getProgress();
                LogUtils.debug(TAG, "progress " + delay);
                // Delay progress is kept in 0..1. Each press moves it 0.005, which onDelayChanged
                // counts as one 10 ms step.
                if (delay >= 1.0f) {
                    return;
                }
                // Clamped so floating-point steps cannot overshoot the upper end of the range.
                float targetDelay = delay + 0.005f;
                if (targetDelay > 1.0f) {
                    targetDelay = 1.0f;
                }
                delayController.setProgress(targetDelay);
            }
        });
        delayController.setMinusClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float delay = delayController.getProgress();
                LogUtils.debug(TAG, "progress " + delay);
                if (delay <= 0.0f) {
                    return;
                }
                // Mirrors the add button: one 0.005 step down, clamped at 0.
                float targetDelay = delay - 0.005f;
                if (targetDelay < 0.0f) {
                    targetDelay = 0.0f;
                }
                delayController.setProgress(targetDelay);
            }
        });

        // Slider drags and button presses both reach onDelayChanged through this listener.
        delayController.setOnProgressChangeListener(new DelayProgress.ProgressChangeListener() {
            @Override
            public void onProgressChanged(float progress) {
                onDelayChanged(progress);
            }
        });

        delayText = (TextView) findViewById(R.id.delay_text);


        CheckIcon againIcon = (CheckIcon) findViewById(R.id.icon_agian);
        againIcon.setOnClickListener(this);

        CheckIcon releaseIcon = (CheckIcon) findViewById(R.id.icon_release);
        releaseIcon.setOnClickListener(this);

        CheckIcon saveIcon = (CheckIcon) findViewById(R.id.icon_save);
        saveIcon.setOnClickListener(this);

        // Must exist before initPresenter, which schedules auto-play on it.
        handler = new MixHandler(this);
        accompaniment = (Accompaniment) getIntent().getSerializableExtra("accompaniment");
        songName = accompaniment.getSongName();
        audioSession = (AudioSession) getIntent().getSerializableExtra("audioSession");
        // For record types "1" and "2", the record duration is taken from the music length divided
        // by 1000 instead of the recorded length.
        if (audioSession.getRecordType().equals("1") || audioSession.getRecordType().equals("2")) {
            audioSession.setRecordDuration(audioSession.getMusic().getDuration() / 1000L);
        }
        // The reverb effect chosen earlier in the session is carried into this screen.
        effectIndex = audioSession.getReverbIndex();
        // Reverb is always enabled on the session before the presenter is built from it.
        audioSession.setReverbEnable(true);

        // Called after every view lookup and after the intent extras are read, because it reads
        // the controls, the adapter and the session.
        initPresenter();
        hideDialogDelayed();
    }

    /**
     * Turns a delay progress in 0..1 into a signed millisecond offset in steps of 10 ms, sends it
     * to the presenter when one exists, and shows it with the number coloured.
     */
    public void onDelayChanged(float progress) {
        // 0.5 is the zero point, so this offset runs from -0.5 to +0.5.
        float delayProgress = progress - 0.5f;
        String text = getResources().getString(R.string.sp_song_delay_text_back, "0");
        LogUtils.debug(TAG, "in progress " + progress);
        // The exact midpoint sends 0 and shows the "back" text with "0", skipping the rounding
        // below.
        if (delayProgress == 0) {
            if (audioPresenter != null) {
                audioPresenter.setUserDelay(0);
            }
            delayText.setText(text);
            return;
        }

        // 四舍五入到步长0.005的整数倍，每步10毫秒
        if (delayProgress < 0) {
            // Adding or subtracting 0.5 before the int cast rounds to the nearest step, so float
            // error such as 3.9999 still counts as 4. For example, progress 0.47 gives -6.5, then
            // -6 steps, and progress 0.52 gives 4.5, then 4 steps.
            delayProgress = delayProgress / 0.005f - 0.5f;
        } else if (delayProgress > 0) {
            delayProgress = delayProgress / 0.005f + 0.5f;
        }
        // The step count is negated and scaled to 10 ms. -6 steps gives +60 ms, 4 steps gives -40
        // ms, and the full range is -1000 to +1000 ms.
        int mills = -(((int) delayProgress) * 10);
        if (audioPresenter != null) {
            audioPresenter.setUserDelay(mills);
        }
        LogUtils.debug(TAG, "mills is " + mills);
        String delayMsText = String.valueOf(Math.abs(mills));
        int color = getResources().getColor(R.color.songProgressColor);

        // Positive milliseconds use the "back" wording and negative ones the "forward" wording.
        // The magnitude is shown in both cases.
        if (mills > 0) {
            text = getResources().getString(R.string.sp_song_delay_text_back, delayMsText);
        } else {
            text = getResources().getString(R.string.sp_song_delay_text_forward, delayMsText);
        }

        // Colours the first occurrence of the number inside the formatted string.
        int startIndex = text.indexOf(delayMsText);
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ForegroundColorSpan(color), startIndex, startIndex + delayMsText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        delayText.setText(spannableString);
    }

    private void hideDialogDelayed() {
        // Hides the tip panel 4000 ms after creation on a plain Handler, then offers the one-time
        // guide mask.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mixDialog.setVisibility(View.GONE);
                showGuideMask();
            }
        }, 4000);
    }

    private void showGuideMask() {
        // The flag is set before inflating, so the mask appears at most once per install, even if
        // it is never dismissed.
        if (!MyPreference.INS.isMixMaskShown()) {
            MyPreference.INS.setMixMaskShown(true);
            // Inflating with rootLayout as parent attaches the mask and returns rootLayout, so the
            // mask's views are found by searching from it.
            View maskRoot = getLayoutInflater().inflate(R.layout.view_mask_guide, rootLayout);
            final View maskRootView = maskRoot.findViewById(R.id.mask_root);
            View gotItView = maskRoot.findViewById(R.id.got_it);
            gotItView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    maskRootView.setVisibility(View.GONE);
                }
            });
        }
    }


    /**
     * Fills the tip panel, syncs the controls and the session with the current fields, builds the
     * presenter once, and schedules auto-play.
     */
    private void initPresenter() {
        mixDialog = findViewById(R.id.mix_dialog);
        TextView title = (TextView) mixDialog.findViewById(R.id.title);
        TextView content = (TextView) mixDialog.findViewById(R.id.content);
        View closeBtn = mixDialog.findViewById(R.id.close_alert);

        title.setText(ScreenUtils.getMixTipTitle(this));
        content.setText(ScreenUtils.getMixTipContent(this));

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mixDialog.setVisibility(View.INVISIBLE);
            }
        });

        // Setting the slider positions may fire the volume listeners. Before the presenter exists
        // they only update the fields.
        voiceVolume.setProgress((int) (voiceVolumeProgress));
        accompanimentVolume.setProgress((int) (accompanimentVolumeProgress));
        ((EffectAdapter) reverbGrid.getAdapter()).selectById(effectIndex);
        audioSession.setReverbIndex(effectIndex);
        // Skipped when a presenter already exists, so the session is not reseeded and no second
        // presenter is made.
        if (audioPresenter == null) {
            if (audioSession == null) {
                finish();
                return;
            }

            // 210对应0dB，转换为dB
            float dB = (float) (voiceVolumeProgress - 210) / 10;
            double power = Math.pow(10, dB / 20);
            float multiple = (float) (100 * power);
            if (voiceVolumeProgress == 0) {
                multiple = 0;
            }
            audioSession.setVoiceVolume(multiple);
            audioSession.setMusicVolume(accompanimentVolumeProgress);

            // The stored user delay is mapped onto the 0..1 slider, covering -1000 to +1000. For
            // example, a stored 200 gives (200 + 1000) / 2000 = 0.6.
            float delayProgress = (audioSession.getDelayDebugBean().loadUserDelay(this) + 1000) / 2000.0f;
            delayController.setProgress(delayProgress);
            // audioPresenter is still null here, so this call only sets the delay text and skips
            // setUserDelay.
            onDelayChanged(delayProgress);

            // The presenter is built after the session holds the volumes, reverb index and enabled
            // flag set above.
            audioPresenter = new AudioMixPresenter(audioSession);
            audioPresenter.setListener(new MixCallback() {

                // One timestamp shared by preview and encode throttling in onProgress.
                private long lastUpdateTime = 0;

                @Override
                public void onStop(boolean success) {
                    // Status goes back to idle only if this stop ends a preview, so an encode in
                    // progress keeps its status.
                    if (status == Status.previewing) {
                        status = Status.idle;
                        LogUtils.info(TAG, "------------------------preview idle");
                    }
                    if (success) {
                        // A successful stop posts progress equal to the full duration (shown as
                        // 100% on the progress dialog when one exists), then the preview-finished
                        // reset.
                        Message message = Message.obtain(handler, 4114);
                        message.obj = duration;
                        message.sendToTarget();

                        // Handled as a play controller reset.
                        Message.obtain(handler, 4100).sendToTarget();

                    } else {
                        Message.obtain(handler, 4099).sendToTarget();
                    }
                }

                @Override
                public void onFinished(boolean success) {
                    if (status == Status.encoding) {
                        status = Status.idle;
                        LogUtils.info(TAG, "------------------------encode idle");
                    }
                    if (success) {
                        // The final 100% progress is queued before the success message.
                        Message message = Message.obtain(handler, 4114);
                        message.obj = duration;
                        message.sendToTarget();
                        // 4114 is already queued before this thread starts, so 4117 is handled
                        // after it.
                        new Thread() {
                            @Override
                            public void run() {
                                Message.obtain(handler, 4117).sendToTarget();
                            }
                        }.start();

                    } else {
                        // MixHandler handles 4115 by dismissing the progress dialog and showing
                        // the save failure.
                        Message.obtain(handler, 4115).sendToTarget();
                    }
                }

                @Override
                public void onError() {
                    // Errors are reported only while encoding. Errors during preview post nothing.
                    if (status == Status.encoding) {
                        Message.obtain(handler, 4116).sendToTarget();
                    }
                }

                @Override
                public void onProgress(long progress) {
                    if (status == Status.encoding) {
                        // Encode progress is sent at most every 100 ms, except within the last
                        // 1000 ms of the duration, so the end is never skipped.
                        if (System.currentTimeMillis() - lastUpdateTime > 100 || (duration - progress) < 1000) {
                            Message msg = Message.obtain(handler, 4114);
                            msg.obj = progress;
                            msg.sendToTarget();
                            lastUpdateTime = System.currentTimeMillis();
                        }
                    } else if (status == Status.previewing) {
                        // Preview progress uses a slower 300 ms interval, with the same exception
                        // near the end.
                        if (System.currentTimeMillis() - lastUpdateTime > 300 || (duration - progress) < 1000) {
                            Message msg = Message.obtain(handler, 4098);
                            msg.obj = progress;
                            msg.sendToTarget();
                            lastUpdateTime = System.currentTimeMillis();
                        }
                    }
                }

                @Override
                public void onDuration(long duration) {
                    // Posts the encode-duration or preview-duration message for the current
                    // status. While idle nothing is posted.
                    if (status == Status.encoding) {
                        Message msg = Message.obtain(handler, 4113);
                        msg.obj = duration;
                        msg.sendToTarget();
                    } else if (status == Status.previewing) {
                        Message msg = Message.obtain(handler, 4097);
                        msg.obj = duration;
                        msg.sendToTarget();
                    }
                }
            });
        }

        // Starts preview 100 ms later through the play controller, after the presenter has been
        // set up.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playController.play();
            }
        }, 100);
    }

    @Override
    public void onPlay() {
        // Status is set before play() so the first duration and progress callbacks are routed as
        // preview messages.
        status = Status.previewing;
        LogUtils.info(TAG, "------------------------previewing");
        audioPresenter.play();
    }

    @Override
    public void onPausePlayback() {
        LogUtils.debug(TAG, "pause song");
        if (audioPresenter != null) {
            audioPresenter.pause();
        }
    }

    @Override
    public void onResumePlayback() {
        LogUtils.debug(TAG, "pause continue");
        if (audioPresenter != null) {
            audioPresenter.resume();
        }
    }

    @Override
    public void onStopPlayback() {
        LogUtils.debug(TAG, "stop song");
        if (audioPresenter != null) {
            audioPresenter.requestStop();
        }
    }

    @Override
    public void onSeek(int timeMills) {
        LogUtils.debug(TAG, "seek song");
        // A seek is ignored until a duration message has set duration above 0.
        if (audioPresenter != null && duration > 0) {
            audioPresenter.seekTo(timeMills);
        }
    }

    private String songName;
    private boolean releaseMode = false;

    private long lastClickTime;

    @Override
    public void onClick(View view) {
        // Any two clicks within 500 ms on any of these buttons count as one.
        long current = System.currentTimeMillis();
        if (current - lastClickTime < 500) {
            return;
        }
        lastClickTime = current;

        if (view.getId() == R.id.left_btn) {
            showLeaveDialog();
        }

        if (view.getId() == R.id.icon_agian) {
            LogUtils.debug(TAG, "again click");
            AnalyticsTracker.logEvent("preview_restart_touch");

            showSingAgainDialog();
        }

        // Save and release both require a login. They differ only in releaseMode, which picks
        // where navigateAfterEncode goes.
        if (view.getId() == R.id.icon_save) {
            AnalyticsTracker.logEvent("save_touch");
            boolean loggedIn = UserSession.getInstance().isLoggedIn();
            if (loggedIn) {
                releaseMode = false;
                checkNameAndSave();
            } else {
                LoginProcedure.INS.login(SongMixActivity.this, null);
            }
        }

        if (view.getId() == R.id.icon_release) {
            AnalyticsTracker.logEvent("continue_touch");
            boolean loggedIn = UserSession.getInstance().isLoggedIn();
            if (loggedIn) {
                releaseMode = true;
                checkNameAndSave();
            } else {
                LoginProcedure.INS.login(SongMixActivity.this, null);
            }
        }
    }

    private void goHome() {
        ActivityNavigator.restartActivity(this, MainActivity.class);
    }


    private void jumpToLocalRecords() {
        Bundle args = new Bundle();
        // Record type "0" opens PublishActivity with the record. Other types restart MainActivity
        // pointed at the local record list.
        if (localRecord.getRecordType().equals("0")) {
            args.putSerializable("localRecord", localRecord);
            ActivityNavigator.startActivity(this, PublishActivity.class, args);
        } else {
            args.putString("redirectTo", "local_records");
            ActivityNavigator.restartActivity(this, MainActivity.class, args);
        }
        // Cleared after navigation, so a later save click starts from local-save mode unless
        // release sets it again.
        releaseMode = false;
        LogUtils.debug(TAG, "invoke jump to local records");
    }

    private void jumpToShare() {
        Bundle args = new Bundle();
        args.putSerializable("localRecord", localRecord);
        args.putString("activity_from", SongMixActivity.class.getSimpleName());
        ActivityNavigator.startActivity(this, ShareActivity.class, args);
        releaseMode = false;
        LogUtils.debug(TAG, "invoke release");
    }

    /**
     * Stops any preview, then either reuses an earlier successful encode or encodes under the song
     * name, asking for one if it is empty.
     */
    private void checkNameAndSave() {
        if (status == Status.previewing) {
            playController.stop();
        }

        // Once a mix has been saved, later save or release clicks only navigate with the existing
        // localRecord and do not encode again.
        if (saved) {
            navigateAfterEncode();
            return;
        }

        if (ValidationUtils.isNonEmptyString(songName)) {
            startEncode();
        } else {
            InputDialog inputDialog = new InputDialog.InputDialogBuilder().setHint(
                    getString(R.string.sp_write_opera_name))
                    .setCallback(new InputDialog.InputDialogCallback() {
                        @Override
                        public boolean onRightClick(String inputText) {
                            // An empty name shows a toast and returns false. An accepted name is
                            // stored and encoding starts before true is returned.
                            if (ValidationUtils.isNonEmptyString(inputText)) {
                                songName = inputText;
                                startEncode();
                                return true;
                            } else {
                                ToastUtil.showToast(SongMixActivity.this, getString(R.string.sp_opera_name_not_null), Gravity.TOP, 0, 10);
                                return false;
                            }
                        }

                        @Override
                        public boolean onLeftClick(String inputText) {
                            return true;
                        }
                    })
                    .build();
            inputDialog.show(getSupportFragmentManager(), "name");
        }
    }

    /**
     * Shows the progress dialog, points the session at a new output file, and starts encoding on a
     * worker thread.
     */
    private void startEncode() {
        if (progressDialog == null) {
            progressDialog = new MixProgressDialog();
        }
        progressDialog.show(getSupportFragmentManager(), null);
        LogUtils.debug(TAG, "save click");
        // The millisecond timestamp gives each encode its own file in the accompaniment's work
        // directory.
        encodeOutPath = SongFileUtils.getWorkDir(accompaniment.getId()).getAbsolutePath() + "/"
                + System.currentTimeMillis() + ".aac";

        audioSession.setWorkFilePath(encodeOutPath);
        LogUtils.debug(TAG, "encodeOutPath is " + encodeOutPath);
        // Runs on a worker thread because waitIdle() is awaited before encoding. Encoding starts
        // only if it returns true, and only then does status become encoding.
        new Thread() {
            @Override
            public void run() {
                if (audioPresenter != null && audioPresenter.waitIdle()) {
                    status = Status.encoding;
                    LogUtils.info(TAG, "------------------------encoding");
                    audioPresenter.encode(audioSession);
                }
            }
        }.start();
        // Called on the main thread right after the worker starts, without waiting for it.
        if (audioPresenter != null) {
            audioPresenter.applyAudioEffect(SongMixActivity.this);
        }
    }

    /**
     * Caps the text at "100%" and otherwise truncates the fraction to whole percent, so 0.537
     * shows "53%".
     */
    private void updateProgressText(final double progress) {
        if (progressDialog != null) {
            String text;
            if (progress >= 1.0) {
                text = "100%";
            } else {
                text = (int) (progress * 100) + "%";
            }
            progressDialog.setProgressText(text);
        }
    }

    /**
     * Set by navigateAfterEncode. It makes later save clicks skip re-encoding.
     */
    private boolean saved = false;
    private Uri outputUri = null;

    /**
     * Goes to share in release mode, otherwise to publish or the local list, then marks the mix as
     * saved.
     */
    private void navigateAfterEncode() {
        if (releaseMode) {
            jumpToShare();
        } else {
            jumpToLocalRecords();
        }
        saved = true;
    }

    /**
     * Dismisses only a dialog that is added and resumed, then resets its text for the next encode.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isAdded()) {
            if (progressDialog.isResumed()) {
                progressDialog.dismissAllowingStateLoss();
                progressDialog.setProgressText("0.0%");
            }
        }
    }

    /**
     * Runs on the main thread after encoding succeeds. It builds and persists the record from the
     * encode path, song name and encode duration, logs analytics, navigates, then reports the
     * effect.
     */
    private void onEncodeSuccess() {
        dismissProgress();
        localRecord = new LocalRecord();
        localRecord.setAccompaniment(accompaniment);
        localRecord.setSongId(accompaniment.getSongId());
        localRecord.setUserId(UserSession.getInstance().getUserId());
        localRecord.setFilePath(encodeOutPath);
        localRecord.setRecordName(songName);
        localRecord.setDuration(duration);
        localRecord.setOperaArias(audioSession.isOperaArias());
        localRecord.setRecordType(audioSession.getRecordType());
        // Persisted before navigation, because the next screens receive this record.
        LocalRecordDao.getInstance().create(localRecord);

        Bundle bundle = new Bundle();
        // The analytics "method" label differs between the release and local-save flows.
        if (releaseMode) {
            bundle.putString("method", "选择上传时合成");
        } else {
            bundle.putString("method", "选择本地保存时合成 ");
        }

        if (audioSession.isOperaArias()) {
            AnalyticsTracker.logEvent("freestyle_synthesis_sucess");
        } else {
            AnalyticsTracker.logEvent("synthesis_sucess", bundle);
        }


        // Navigation runs before reportEffect, which only logs.
        navigateAfterEncode();
        reportEffect();

    }

    /**
     * Logs the reverb preset taken from the session, which also overwrites effectIndex.
     */
    private void reportEffect() {
        effectIndex = audioSession.getReverbIndex();
        // Ids 1–12 each map to one effect tag. Any other id logs nothing.
        switch (effectIndex) {
            case 1:
                AnalyticsTracker.logEnumEvent("sound_effect",
                        LogEventConst.WorkEffect.type, LogEventConst.WorkEffect.Tag.pop.tagName);
                break;
            case 2:
                AnalyticsTracker.logEnumEvent("sound_effect",
                        LogEventConst.WorkEffect.type, LogEventConst.WorkEffect.Tag.rock.tagName);

                break;
            case 3:
                AnalyticsTracker.logEnumEvent("sound_effect",
                        LogEventConst.WorkEffect.type, LogEventConst.WorkEffect.Tag.hippop.tagName);
                break;
            case 4:
                AnalyticsTracker.logEnumEvent("sound_effect",
                        LogEventConst.WorkEffect.type, LogEventConst.WorkEffect.Tag.r_b.tagName);
                break;
            case 5:
                AnalyticsTracker.logEnumEvent("sound_effect",
                        LogEventConst.WorkEffect.type, LogEventConst.WorkEffect.Tag.electronic.tagName);
                break;
            case 6:
                AnalyticsTracker.logEnumEvent("sound_effect",
                        LogEventConst.WorkEffect.type, LogEventConst.WorkEffect.Tag.phonograph.tagName);
                break;
            case 7:
                AnalyticsTracker.logEnumEvent("sound_effect",
                        LogEventConst.WorkEffect.type, LogEventConst.WorkEffect.Tag.jazz.tagName);
                break;
            case 8:
                AnalyticsTracker.logEnumEvent("sound_effect",
                        LogEventConst.WorkEffect.type, LogEventConst.WorkEffect.Tag.none.tagName);
                break;
            case 9:
                AnalyticsTracker.logEnumEvent("sound_effect",
                        LogEventConst.WorkEffect.type, LogEventConst.WorkEffect.Tag.studio.tagName);
                break;
            case 10:
                AnalyticsTracker.logEnumEvent("sound_effect",
                        LogEventConst.WorkEffect.type, LogEventConst.WorkEffect.Tag.concert.tagName);
                break;

            case 11:
                AnalyticsTracker.logEnumEvent("sound_effect",
                        LogEventConst.WorkEffect.type, LogEventConst.WorkEffect.Tag.club.tagName);
                break;

            case 12:
                AnalyticsTracker.logEnumEvent("sound_effect",
                        LogEventConst.WorkEffect.type, LogEventConst.WorkEffect.Tag.hall.tagName);
                break;

            default:
                break;
        }
    }

    /**
     * Used by MixHandler as the denominator for encode progress.
     */
    public long getDuration() {
        return duration;
    }

    public void setPlayProgress(int progress) {
        playController.setProgress(progress);
    }

    /**
     * Stores the int from a Long message into the long field.
     */
    private void setDuration(int duration) {
        this.duration = duration;
    }

    private void setSeekMax(int max) {
        playController.setSeekMax(max);
    }


    /**
     * Asks for confirmation. On confirm it stops and releases the presenter and restarts
     * MainActivity. On cancel it only closes the dialog.
     */
    private void showLeaveDialog() {
        AnalyticsTracker.logEvent("preview_close_touch");

        final CommonDialog dialog = new CommonDialog();
        Bundle bundle = new Bundle();
        bundle.putString("song_dialog_content", getString(R.string.sp_song_leave_alert));
        bundle.putString("song_dialog_positce_btn", getString(R.string.sp_song_dialog_ok));
        bundle.putString("song_dialog_negotive_btn", getString(R.string.sp_song_dialog_cancel));
        dialog.setArguments(bundle);

        dialog.setButtonListener(new CommonDialog.CommonDialogListener() {
            @Override
            public void onPositive() {
                AnalyticsTracker.logEvent("preview_close_done");
                // The presenter is released before leaving, so audio does not keep playing into
                // the home screen.
                if (audioPresenter != null) {
                    audioPresenter.requestStop();
                    audioPresenter.release();
                }
                goHome();

            }

            @Override
            public void onNegative() {
                dialog.dismissAllowingStateLoss();

            }
        });
        dialog.show(getSupportFragmentManager(), "confirm sing agin");
    }

    /**
     * Back goes through the same confirmation as the toolbar back icon.
     */
    @Override
    public void onBackPressed() {
        showLeaveDialog();
    }

    @Override
    protected void onDestroy() {
        // Clears pending messages and the auto-play runnable before the presenter is released, so
        // none of them runs against a released presenter.
        handler.removeCallbacksAndMessages(null);
        if (audioPresenter != null) {
            audioPresenter.requestStop();
            audioPresenter.release();
        }
        if (progressDialog != null && progressDialog.isAdded()) {
            progressDialog.dismissAllowingStateLoss();
        }
        super.onDestroy();
    }

    /**
     * On confirm, stops playback and finishes with RESULT_OK and a sing-again flag, so the calling
     * screen can restart recording.
     */
    private void showSingAgainDialog() {
        final CommonDialog dialog = new CommonDialog();
        Bundle bundle = new Bundle();
        bundle.putString("song_dialog_content", getString(R.string.sp_song_dialog_singagine));
        bundle.putString("song_dialog_positce_btn", getString(R.string.sp_song_dialog_ok));
        bundle.putString("song_dialog_negotive_btn", getString(R.string.sp_song_dialog_cancel));
        dialog.setArguments(bundle);
        dialog.setButtonListener(new CommonDialog.CommonDialogListener() {
            @Override
            public void onPositive() {
                LogUtils.debug(TAG, "again click");
                AnalyticsTracker.logEvent("preview_restart_done");
                if (audioPresenter != null) {
                    audioPresenter.requestStop();
                }
                // The extras tell the caller to record again and name this screen as the source.
                Intent data = new Intent();
                data.putExtra("song_sing_again", true);
                data.putExtra("src_page_name", SongMixActivity.class.getSimpleName());
                setResult(RESULT_OK, data);
                finish();

            }

            @Override
            public void onNegative() {
                dialog.dismissAllowingStateLoss();
            }
        });
        dialog.show(getSupportFragmentManager(), "confirm sing agin");
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_song_new_mix;
    }
}
