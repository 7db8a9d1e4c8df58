/*
 * Runs solo recording on top of AbstractRecordActivity and shows progress on a rotating song
 * cover. startRecord loads the cover image, onSongDurationKnown starts the rotation,
 * onPositionChanged passes the played fraction, and onRecordStopped stops the rotation. When the
 * session has an original track, the original-track button switches between original and
 * accompaniment playback through the presenter. It then shows a headphones tip at most once a day,
 * and only when no wired headset is plugged in.
 */
package com.dalvotix.songengine;

import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;

import com.bumptech.glide.Glide;
import com.karaoke.boomsing.R;
import com.dalvotix.songengine.widget.CommonDialog;
import com.dalvotix.songengine.widget.HeadphonesTipDialog;
import com.dalvotix.songengine.widget.ProgressCover;
import com.dalvotix.utils.ClickUtils;
import com.dalvotix.view.ToastUtil;
import com.midenix.songengine.utils.LogUtils;

import java.io.File;

public class SongSingSingleActivity extends AbstractRecordActivity {
    private final String tag = SongSingSingleActivity.class.getSimpleName();

    private ProgressCover progressCover;
    /**
     * Starts false and is flipped by each allowed tap on the original icon.
     */
    private boolean originalEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressCover = (ProgressCover)findViewById(R.id.progress);
    }

    @Override
    protected void onRecordStopped() {
        super.onRecordStopped();
        // Stops the cover rotation that onSongDurationKnown started.
        progressCover.stopRotation();
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_song_sing_single;
    }

    @Override
    protected void startRecord() {
        super.startRecord();

        String path = accompaniment.getCoverPath();
        // Only a path that contains "cover" and exists as a file is loaded; otherwise the cover
        // view keeps its current image.
        if (path != null && path.contains("cover")) {
            File file = new File(path);
            if(file.exists())
            {
                LogUtils.debug(tag, "soncover path " + path);
                // Skips the load while the activity is finishing or when
                // getSupportFragmentManager().isDestroyed() is true.
                if (!isFinishing() && !getSupportFragmentManager().isDestroyed()) {
                    // A signature built from the current time gives each load a new cache key, so
                    // Glide does not reuse an image cached earlier for the same path.
                    Glide.with(this)
                            .load(path)
                            .signature(new com.bumptech.glide.signature.StringSignature(String.valueOf(System.currentTimeMillis())))
                            .into(progressCover.getCircleImageView());
                }
            }
        }
    }

    @Override
    protected void onPositionChanged(long position) {
        super.onPositionChanged(position);
        // Guards against dividing by zero. For example, position 30000 of songDuration 120000 gives
        // progress 0.25.
        if (songDuration > 0) {
            progressCover.setProgress(position / (float) songDuration);
        }
    }

    @Override
    protected void onSongDurationKnown(long durationMs) {
        super.onSongDurationKnown(durationMs);
        // Uses the songDuration field, not the durationMs argument, after the base call.
        progressCover.startRotation(songDuration);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (! ClickUtils.INS.isClickAllowed(tag)){
            return;
        }
        if (v.getId() == R.id.icon_original) {
            if (!presenter.getAudioSession().isHasOrigin()) {
                ToastUtil.showCenteredToast(this, getString(R.string.sp_no_original));
            } else {
                // The state flips even without an origin path or presenter. The icon follows
                // originalEnabled either way.
                toggleOriginal(! originalEnabled);
                // Mirrors the new originalEnabled value onto the icon's selected state.
                originalIcon.setSelected(  originalEnabled);
                showHeadphonesTipIfNeeded();
            }
        }
    }

    private void toggleOriginal(boolean enabled) {
        // The original track is switched only when an origin path exists.
        if (accompaniment.getOriginPath() != null && presenter != null){
            if (enabled){
                presenter.playOriginal();
            }else {
                presenter.playAccompaniment();
            }
        }
        // Recorded even when no switch was made above.
        originalEnabled = enabled;
    }

    private void showHeadphonesTipIfNeeded() {
        //check headphone state
        SharedPreferences pref = getPreferences(MODE_PRIVATE);
        // Defaults to 0 when nothing is stored, so the first check always passes the time test.
        long lastTipShownTime = pref.getLong("songSinglastUpdateTime", 0);
        AudioManager audioManager = (AudioManager)getSystemService( AUDIO_SERVICE);
        // 24 * 60 * 60 * 1000 is one day in milliseconds (86,400,000). For example, a tip shown at
        // time 1,000 allows the next one only after 86,401,000, and only with no wired headset on.
        if(audioManager != null && !audioManager.isWiredHeadsetOn() && lastTipShownTime + 24 * 60 * 60 * 1000< System.currentTimeMillis()) {
            long now = System.currentTimeMillis();
            SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
            // The time is saved before the dialog is shown, so the daily limit counts from this
            // attempt.
            editor.putLong("songSinglastUpdateTime", now);
            editor.apply();
            showHeadphonesTip();
        }
    }

    // Tip to use headphones while the original track plays
    private void showHeadphonesTip() {
        final HeadphonesTipDialog dialog = new HeadphonesTipDialog();
        Bundle bundle = new Bundle();
        bundle.putString("song_dialog_content", getString(R.string.sp_headphones_dialog_content_when_original));
        bundle.putString("song_dialog_positce_btn", getString(R.string.sp_song_dialog_ok));
        dialog.setArguments(bundle);
        // Both buttons only dismiss; dismissAllowingStateLoss avoids the exception a plain dismiss
        // throws after the activity's state is saved.
        dialog.setButtonListener(new CommonDialog.CommonDialogListener() {
            @Override
            public void onPositive() {
                dialog.dismissAllowingStateLoss();
            }

            @Override
            public void onNegative() {
                dialog.dismissAllowingStateLoss();
            }
        });
        if (dialog.isAdded()){
            return;
        }
        dialog.show(getSupportFragmentManager(), null);
    }

}
