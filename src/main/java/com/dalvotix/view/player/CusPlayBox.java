/*
 * Mini player bar that shows the current item's name, artist and cover, a play, pause or preparing
 * indicator, and a progress strip whose width tracks playback. Callers drive it with
 * preparePlayInfo, then startPlaying, showPaused or resetAndShowPaused and updateProgress, and
 * hidePlayBox when playback ends; each of these sets the state field and then refreshes the
 * indicators. Its buttons only send start, pause or stop broadcasts through IjkMediaServiceHelper,
 * and a tap elsewhere on the box opens the screen that matches where the stored item came from.
 */
package com.dalvotix.view.player;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.karaoke.boomsing.R;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.ui.community.workdetail.WorkDetailActivity;
import com.dalvotix.ui.user.LocalRecordPlayActivity;
import com.dalvotix.ui.user.WorkDownloadPlayActivity;
import com.dalvotix.utils.DensityUtils;
import com.dalvotix.utils.ScreenUtil;
import com.dalvotix.view.twinklingRefreshLayoutSupply.EqualizerLoadingView;
import com.midenix.songengine.utils.LogUtils;
import com.midenix.songengine.utils.ValidationUtils;

public class CusPlayBox extends RelativeLayout {

    private IjkMediaService.PlayItem playInfo;

    private View pauseButton;
    private View playButton;

    private View closeButton;

    private ImageView preparingImage;

    private ClickHandler clickHandler;

    private ImageView coverImage;
    private TextView artistText;
    private TextView nameText;
    private LinearLayout nameWrap;

    private TextView progressBar;

    private EqualizerLoadingView equalizerView;

    /**
     * Current display state, holding one of the three constants below, which act as an enum
     * (preparing 0, playing 1, paused 2).
     */
    private int state = 0;
    private int statePreparing = 0;
    private int statePlaying = 1;
    private int statePaused = 2;

    private RequestManager requestManager;

    /**
     * Full screen width in pixels, which is the width the progress strip reaches at the end of
     * playback.
     */
    private int boxWidth;

    public CusPlayBox(Context context) {
        this(context, null);
    }

    public CusPlayBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CusPlayBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        requestManager = Glide.with(context);
        LayoutInflater.from(context).inflate(R.layout.exo_cus_box, this);

        clickHandler = new ClickHandler();
        coverImage = (ImageView) findViewById(R.id.musicbox_cover);
        nameText = (TextView) findViewById(R.id.musicbox_musicname);
        artistText = (TextView) findViewById(R.id.musicbox_artist);
        closeButton = findViewById(R.id.musicbox_close);
        nameWrap = (LinearLayout) findViewById(R.id.musicbox_namewrap);

        progressBar = (TextView) findViewById(R.id.exo_progress);
        equalizerView = (EqualizerLoadingView) findViewById(R.id.equalizer_view);
        // The equalizer animates from construction; showPaused and resetAndShowPaused stop it, and
        // bindPlayInfo restarts it for a non-null item.
        equalizerView.start();
        // Caps the name and artist width at the screen width minus 131 dp; for example, a 1080 px
        // screen at density 3 loses 393 px, leaving 687 px.
        int wrapWidth = ScreenUtil.getScreenWidth(context) - DensityUtils.dpToPx(context, 131.0F);
        nameText.setMaxWidth(wrapWidth);
        artistText.setMaxWidth(wrapWidth);

        playButton = findViewById(R.id.musicbox_play);
        if (null != playButton) {
            playButton.setOnClickListener(clickHandler);
        }
        pauseButton = findViewById(R.id.musicbox_pause);
        if (null != pauseButton) {
            pauseButton.setOnClickListener(clickHandler);
        }

        // The preparing image's drawable must be an AnimationDrawable; it is started once here and
        // afterwards only shown or hidden.
        preparingImage = (ImageView) findViewById(R.id.musicbox_prepareing);
        if (null != preparingImage) {
            ((AnimationDrawable) preparingImage.getDrawable()).start();
        }

        if (null != closeButton) {
            closeButton.setOnClickListener(clickHandler);
        }

        // Clicks on the box outside the three buttons reach ClickHandler with this view, which
        // leads to navigation.
        setOnClickListener(clickHandler);

        boxWidth = ScreenUtil.getScreenWidth(context);

    }

    /**
     * Shows exactly one of the three indicators for the current state, skipping any that are
     * missing from the layout.
     */
    private void updateButtonVisibility() {
        if (preparingImage != null) {
            preparingImage.setVisibility(state == statePreparing ? VISIBLE : GONE);
        }

        if (playButton != null) {
            playButton.setVisibility(state == statePaused ? VISIBLE : GONE);
        }

        if (pauseButton != null) {
            pauseButton.setVisibility(state == statePlaying ? VISIBLE : GONE);
        }
    }

    public void preparePlayInfo(IjkMediaService.PlayItem playItem) {

        // Only this method stores the item that later taps navigate from; startPlaying shows its
        // item's text but does not replace the stored item.
        this.playInfo = playItem;

        state = statePreparing;
        updateButtonVisibility();

    }

    public void startPlaying(IjkMediaService.PlayItem playItem) {
        LogUtils.debug("mediaplayer", "startcus");
        state = statePlaying;
        updateButtonVisibility();

        bindPlayInfo(playItem);
    }

    public void showPaused() {
        state = statePaused;
        // A hidden box is made visible again without touching its text, because bindPlayInfo with
        // null only sets visibility.
        if (getVisibility() == GONE) {
            bindPlayInfo(null);
        }
        equalizerView.stop();
        updateButtonVisibility();
    }

    public void resetAndShowPaused() {
        state = statePaused;
        if (getVisibility() == GONE) {
            bindPlayInfo(null);
        }
        equalizerView.stop();
        updateButtonVisibility();
        // Unlike showPaused, this also empties the progress strip.
        progressBar.setWidth(0);
    }

    public void hidePlayBox() {
        // Returns to the preparing state, so the box shows the preparing indicator the next time
        // it appears.
        state = statePreparing;
        updateButtonVisibility();
        progressBar.setWidth(0);
        setVisibility(GONE);
    }

    public void bindPlayInfo(IjkMediaService.PlayItem playItem) {
        setVisibility(VISIBLE);
        if (playItem != null) {
            nameText.setText(playItem.musicName);
            artistText.setText(playItem.nickname);

            // With an empty cover, the previously loaded image stays in place.
            if (ValidationUtils.isNonEmptyString(playItem.cover)) {
                requestManager.load(playItem.cover).into(coverImage);
            }

            if (!equalizerView.isAnimating()) {
                equalizerView.start();
            }
        }

    }

    public void updateProgress(long duration, long position) {
        // position times boxWidth is computed in long before dividing; for example, boxWidth 1080,
        // position 30000 and duration 120000 give 270 px, and a zero duration gives 0 instead of
        // dividing by zero.
        int progressWidth = duration == 0 ? 0 : (int) (boxWidth * position / duration);
        if (progressBar.getVisibility() == VISIBLE){
            progressBar.setWidth(progressWidth);
        }
    }

    private final class ClickHandler implements OnClickListener {


        @Override
        public void onClick(View v) {

            // Identity checks against the three buttons come first; any other view, which can only
            // be the box itself, falls through to navigation.
            if (playButton == v) {
                IjkMediaServiceHelper.INS.sendStartBroadcast(getContext());
            } else if (pauseButton == v) {
                IjkMediaServiceHelper.INS.sendPauseBroadcast(getContext());
            } else if (closeButton == v) {
                IjkMediaServiceHelper.INS.sendStopBroadcast(getContext());
                // Hides the box locally as well as asking the service to stop.
                hidePlayBox();
            } else if (playInfo != null) {
                // Each source opens its screen only when its payload is present: downloads open
                // with no extras, local records pass recordId, and works pass workId and
                // musicName; any other case does nothing.
                if (playInfo.from == IjkMediaService.PlayFrom.workDownload && playInfo.download != null) {
                    ActivityNavigator.startActivity(getContext(), WorkDownloadPlayActivity.class);
                } else if (playInfo.from == IjkMediaService.PlayFrom.localRecord && playInfo.localRecord != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("recordId", playInfo.localRecord.getId());
                    ActivityNavigator.startActivity(getContext(), LocalRecordPlayActivity.class, bundle);
                } else if (playInfo.from == IjkMediaService.PlayFrom.work
                        && ValidationUtils.isNonEmptyString(playInfo.workId)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("workId", playInfo.workId);
                    bundle.putString("musicName", playInfo.musicName);
                    ActivityNavigator.startActivity(getContext(), WorkDetailActivity.class, bundle);
                }
            }
        }
    }
}
