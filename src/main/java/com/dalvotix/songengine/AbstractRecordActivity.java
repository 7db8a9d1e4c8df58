/*
 * Runs the lyric-driven recording screen. onCreate reads the accompaniment and record type from
 * the intent, builds an AudioSession from the accompaniment's audio paths and hands it to a
 * RecordPresenter, then sets up the lyric view. If there is no accompaniment or it has no file
 * path, the screen closes and restarts the main activity instead. Recording callbacks from the
 * superclass move the lyric view and the progress text. Tapping a lyric line pauses recording and
 * covers the window with a mask, and tapping the mask resumes it. The pitch popup and the feedback
 * action sheet both act on the same presenter and accompaniment.
 */
package com.dalvotix.songengine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.common.AnalyticsTracker;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.ormlite.model.Accompaniment;
import com.dalvotix.songengine.utils.ScreenUtils;
import com.dalvotix.songengine.utils.SongFileUtils;
import com.dalvotix.songengine.widget.CheckIcon;
import com.dalvotix.songengine.widget.TurningPopup;
import com.dalvotix.ui.MainActivity;
import com.dalvotix.utils.ClickUtils;
import com.dalvotix.utils.ScreenUtil;
import com.dalvotix.view.ToastUtil;
import com.dalvotix.view.actionsheet.AndroidActionSheetFragment;
import com.midenix.songengine.lrc.gl.LrcGLSurfaceView;
import com.midenix.songengine.lrc.gl.LrcRendererCallback;
import com.midenix.songengine.lrc.model.Lyric;
import com.midenix.songengine.lrc.model.LyricLine;
import com.midenix.songengine.presenter.record.RecordPresenter;
import com.midenix.songengine.session.AudioSession;
import com.midenix.songengine.utils.IoUtils;
import com.midenix.songengine.utils.LogUtils;
import com.midenix.songengine.utils.ValidationUtils;

public abstract class AbstractRecordActivity extends SongRecordActivity {
    /**
     * Used as the log tag and as the key for the click throttle in onClick.
     */
    private final String tag = AbstractRecordActivity.class.getSimpleName();
    private LrcGLSurfaceView lrcView;
    private CheckIcon pitchIcon;
    private TextView progressTimeView;
    private View standLineView;
    private RelativeLayout lyricContainer;
    /**
     * Mask added to the window's decor view while recording is paused from a lyric line. It is
     * created in showPauseMask and taken off the decor view in removePauseMask.
     */
    private View pauseMaskView;
    protected CheckIcon originalIcon;
    protected TextView singerText;
    // 调音
    private TurningPopup pitchPopup = null;
    /**
     * Current key shift in steps. The popup's plus and minus handlers keep it between -6 and 6,
     * and it starts at 0, the same key the session is given in onCreate.
     */
    private int pitchOffset = 0;
    // 上次发送刷新消息的时间
    private long lastUpdateTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 找view
        setLeftIcon(R.drawable.song_close);
        setRightIcon(R.drawable.song_more);
        pitchIcon = (CheckIcon) findViewById(R.id.icon_turning);
        // Forwarding the icon clicks to this activity sends them through onClick, where their view
        // id selects the action.
        pitchIcon.setForwardedClickListener(this);
        originalIcon = (CheckIcon) findViewById(R.id.icon_original);
        originalIcon.setForwardedClickListener(this);
        standLineView = findViewById(R.id.stander_line);
        progressTimeView = (TextView) findViewById(R.id.progress_time);
        singerText = (TextView) findViewById(R.id.singer_tv);
        lyricContainer = (RelativeLayout) findViewById(R.id.lyric_con);

        // 获取数据
        Intent intent = getIntent();
        String recordType = intent.getStringExtra("recordType");
        accompaniment = (Accompaniment) intent.getSerializableExtra("accompaniment");
        String fromActivity = intent.getStringExtra("src_page_name");
        // Analytics events are logged only when the caller named a source page. A record type of
        // "2" also logs the collab page event.
        if (fromActivity != null) {
            if (fromActivity.equals(SongReadyActivity.class.getSimpleName())) {
                Bundle params = new Bundle();
                params.putString("pagefrom", "从缓存页面过来");
                AnalyticsTracker.logEvent("record_page", params);
            } else if (fromActivity.equals(SongMixActivity.class.getSimpleName())) {
                Bundle params = new Bundle();
                params.putString("pagefrom", "从预览页的重唱操作过来");
                AnalyticsTracker.logEvent("record_page", params);
            }

            if (recordType.equals("2")) {
                AnalyticsTracker.logEvent("collab_record_page_open");
            }
        }

        // Returning here skips all later setup, so presenter and lrcView are never assigned on
        // this path.
        if (accompaniment == null) {
            finish();
            ActivityNavigator.restartActivity(this, MainActivity.class);
            return;
        }
        if (accompaniment.getFilePath() == null) {
            LogUtils.debug(tag, "can not sing without enough files");
            finish();
            ActivityNavigator.restartActivity(this, MainActivity.class);
            return;
        }
        // init audio session
        AudioSession audioSession = new AudioSession();
        audioSession.getMusic().setMp3Path(accompaniment.getFilePath());
        audioSession.getMusic().setRawPath(SongConst.SONG_BG_RAW_PATH);

        audioSession.getOrigin().setMp3Path(accompaniment.getOriginPath());
        audioSession.getVoice().setRawPath(SongConst.VOICE_RAW_PATH);
        audioSession.setOutputLatency(IoUtils.getOutputLatency(this));
        audioSession.setRecordType(recordType);
        audioSession.setReverbEnable(false);
        audioSession.setSoundTouchKey(0);

        // presenter
        presenter = new RecordPresenter(audioSession);
        // lyric
        lrcView = (LrcGLSurfaceView) findViewById(R.id.lyrics);
        lrcView.setFileName(accompaniment.getLyricPath());
        // Font size scales with screen density, so text keeps a similar physical size across
        // devices.
        lrcView.setFontSize(density * 0.06f);
        lrcView.setColors(Color.parseColor("#96969a"),
                ContextCompat.getColor(this, R.color.songLyricHighlightColor),
                Color.parseColor("#d0d0d0"),
                Color.WHITE, Color.parseColor("#4b4b4b"));

        // listener
        lrcView.setLrcListener(new LrcRendererCallback() {
            @Override
            public void onLyricsLoaded(Lyric lyric, boolean empty) {
                // The first line's start time becomes leadInMs, which sets the count-in.
                if (!empty) {
                    leadInMs = (int)lyric.startTime;
                }
                // checkPermissions runs on the handler's looper, not inside the renderer callback.
                // It is posted even when the lyric is empty, so setup goes on without lyrics.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        checkPermissions();
                    }
                });
            }

            @Override
            public void onLineHeight(float lineHeight) {

            }
        });

        lrcView.setOnSeekListener(new LrcGLSurfaceView.OnSeekListener() {
            @Override
            public void onSeekTime(long pos) {
                presenter.seek(pos);
            }

            @Override
            public void onSeekProgress(float top) {
                // The stand line is placed only while it is hidden, so it takes the drag position
                // from the first progress call of a drag. Later calls in the same drag leave it
                // where it is.
                if (standLineView.getVisibility() != View.VISIBLE) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) standLineView.getLayoutParams();
                    layoutParams.setMargins(0, (int)top, 0, 0);
                    standLineView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSeekFinished() {
                // Hiding the line again lets the next drag place it afresh.
                standLineView.setVisibility(View.GONE);
            }

            @Override
            public void onLineSelected(LyricLine line) {
                // A line tap pauses only a running recording. The chosen line is passed to the
                // presenter, and onResumeFromLine later seeks the lyric view back to it.
                if (!presenter.isPaused()) {
                    presenter.pause(line);
                    showPauseMask();
                    ToastUtil.showCenteredToast(AbstractRecordActivity.this,
                            getString(R.string.sp_tap_lyrics_to_resume));
                }
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The lyric view is made visible through the handler on each focus change, including when
        // focus is lost.
        handler.post(new Runnable() {
            @Override
            public void run() {
                lrcView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        lrcView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        lrcView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 没有伴奏时 onCreate 提前结束，歌词控件未初始化
        if (lrcView != null) {
            // lrcView is null when onCreate returned early, which this guard covers.
            lrcView.reloadLyric();
        }
    }

    @Override
    protected void onRecordAborted() {
        // When the session has no original track, the original icon is unselected. The lyric view
        // is released only if the lyric path is non-empty and the file exists.
        if (!presenter.getAudioSession().isHasOrigin()) {
            originalIcon.setSelected(false);
        }
        if (!ValidationUtils.isNonEmptyString(accompaniment.getLyricPath())
                || !SongFileUtils.fileExists(accompaniment.getLyricPath())) {
            return;
        }
        lrcView.release();
    }

    @Override
    protected void throttleMicRefresh(long time) {
        super.throttleMicRefresh(time);
        // The lyric view gets every time value, but the message below is throttled. For example,
        // calls 200 ms apart send a message on the first call and then roughly on every third. The
        // first call always sends, because lastUpdateTime starts at 0.
        lrcView.setCurrent(time);
        // 每 500ms 最多发送一次刷新消息
        if (System.currentTimeMillis() - lastUpdateTime > 500l) {
            Message message = Message.obtain(handler, 513);
            handler.sendMessage(message);
            lastUpdateTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void setCountDownProgress(float value) {
        super.setCountDownProgress(value);

        // Once the count-down value reaches 1.0 or more, the lyric view leaves its fixed-time
        // mode.
        if (value >= 1.0f) {
            lrcView.setFixedTime(false);
        }
    }

    @Override
    protected void onRecordStopped() {
        lrcView.stopSeek();
    }

    @Override
    protected void startRecord() {
        // Title and singer are filled from the accompaniment before sendPrepareMessage starts the
        // recording sequence.
        setTitle(accompaniment.getSongName());
        singerText.setText(accompaniment.getArtists());
        sendPrepareMessage();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // The throttle is checked after super.onClick, so the superclass still handles a click
        // that is throttled here.
        if (!ClickUtils.INS.isClickAllowed(tag)) return;

        int id = v.getId();
        if (id == R.id.icon_turning) {
            LogUtils.debug(tag, "click turning pop");
            togglePitchPopup();
        } else if (id == R.id.right_btn) {
            showFeedbackMenu();
        } else if (id == R.id.id_mask) {
            resumeRecord();
            removePauseMask();
        }
    }

    // 弹出反馈菜单
    private void showFeedbackMenu() {
        // Recording is paused while the sheet is open. Both the cancel path and the item path
        // resume it.
        pauseRecord();
        final int[] resources = new int[] { R.string.sp_accompaniment_feedback1,
                R.string.sp_accompaniment_feedback2, R.string.sp_accompaniment_feedback3 };
        // This array runs parallel to resources: the item at index which sends
        // feedbackCodes[which], so the third item sends "0".
        final String[] feedbackCodes = new String[] { "1", "2", "0"};
        String[] menus = new String[resources.length];
        for (int i = 0; i < resources.length; i++) {
            menus[i] = getString(resources[i]);
        }
        AndroidActionSheetFragment.newBuilder(getSupportFragmentManager())
                .setChoice(AndroidActionSheetFragment.Builder.CHOICE.ITEM)
                .setTag("recordReport")
                .setItems(menus)
                .setOnCancelListener(new AndroidActionSheetFragment.OnCancelListener() {
                    @Override
                    public void onCancel() {
                        resumeRecord();
                    }
                })
                .setOnItemClickListener(new AndroidActionSheetFragment.OnItemClickListener() {
                    @Override
                    public void onItemClick(int which) {
                        resumeRecord();
                        ToastUtil.showCenteredToast(AbstractRecordActivity.this, getString(R.string.sp_submit_success));
                        // The request is subscribed on the io scheduler with no observeOn, so both
                        // consumers run off the main thread. They only log. The success toast
                        // above is shown before any server reply.
                        ServiceManager.INS.getMideNixService()
                                .submitAccompanimentFeedback(
                                        accompaniment.getSongId(),
                                        accompaniment.getSongName(), accompaniment.getArtists(),
                                        accompaniment.getFileEtag(), feedbackCodes[which])
                                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                .subscribe(new ServerResponseConsumer<Object>() {
                                    @Override
                                    protected void onResponse(ServerResponse<Object> response) throws Exception {
                                        if (response.getCode() == 0) {
                                            LogUtils.debug(tag, "accompaniment feedback success");
                                        } else {
                                            LogUtils.debug(tag, "accompaniment feedback fail");
                                        }
                                    }
                                }, new ErrorConsumer() {
                                    @Override
                                    public void handleError(Throwable th) throws Exception {
                                        LogUtils.debug(tag, "accompaniment feedback fail");
                                    }
                                });
                    }
                }).show();
    }

    // 弹出调音菜单
    private void togglePitchPopup(){
        // The popup and its listeners are built once and reused. Each later call only toggles it
        // against the pitch icon.
        if (pitchPopup == null) {
            // The popup starts with the current offset, so reopening it shows the last chosen
            // value.
            pitchPopup = new TurningPopup(this);
            pitchPopup.setNums(pitchOffset + "");
            pitchPopup.setPlusClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.debug(tag, "click plus btn");
                    // Each tap moves one step. At 6 or -6 further taps do nothing. The new step is
                    // passed to setPitch.
                    if (pitchOffset < 6) {
                        pitchOffset++;
                        pitchPopup.setNums(pitchOffset + "");
                        presenter.setPitch(pitchOffset);
                    }
                }
            });
            pitchPopup.setMinusClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.debug(tag, "click minus btn");
                    if (pitchOffset > -6) {
                        pitchOffset--;
                        pitchPopup.setNums(pitchOffset + "");
                        presenter.setPitch(pitchOffset);
                    }
                }
            });
        }
        pitchPopup.toggle(pitchIcon);
    }

    @Override
    protected void onPositionChanged(long time) {
        // songDuration stays 0 until onSongDurationKnown sets it, so no progress text appears before
        // then. Time is in milliseconds, so 65432 ms is formatted as 65 seconds.
        if (songDuration > 0) {
            // timeText is the total time set in onSongDurationKnown, so the text reads as
            // elapsed/total.
            String msg = ScreenUtils.formatTime(time / 1000) + "/" + timeText;
            progressTimeView.setText(msg);
        }
    }

    @Override
    protected void onSongDurationKnown(long durationMs) {
        // Setting songDuration above 0 turns on the progress text in onPositionChanged.
        songDuration = durationMs;
        LogUtils.debug("commonfunction", "time is " + songDuration + "ms");
        timeText = ScreenUtils.formatTime(songDuration / 1000);
        // Calling onPositionChanged(0) shows 0 over the total at once, before the first position
        // update.
        onPositionChanged(0);
    }

    @Override
    protected void onResumeFromLine(LyricLine line) {
        // Called when recording resumes after a line tap. It moves the lyric view to the line
        // given to presenter.pause.
        lrcView.seekToLine(line);
    }

    private void showPauseMask() {
        // The mask is inflated with no parent, so it is attached by hand to the decor view and
        // covers the whole window.
        pauseMaskView = LayoutInflater.from(this).inflate(R.layout.lyric_pause_mask, null);
        View topView = pauseMaskView.findViewById(R.id.id_masktop);
        ViewGroup.LayoutParams params = topView.getLayoutParams();
        // The top part of the mask fills the screen height minus the lyric container's measured
        // height, for example 1920 − 800 = 1120 px. The container must already be measured for
        // this to work.
        params.height = ScreenUtil.getScreenHeight(this) - lyricContainer.getMeasuredHeight();
        topView.setLayoutParams(params);
        // A tap on the mask reaches onClick, which resumes recording and removes the mask.
        pauseMaskView.setOnClickListener(this);
        ((ViewGroup)getWindow().getDecorView()).addView(pauseMaskView);
    }

    private void removePauseMask() {
        // Nothing is removed if the mask was never shown.
        if (pauseMaskView != null) {
            ((ViewGroup)getWindow().getDecorView()).removeView(pauseMaskView);
        }
    }
}
