/*
 * Runs duet recording on top of AbstractRecordActivity, showing the current user and the other
 * singer as round avatars and a three-second full-screen countdown before recording starts.
 * onCreate uses the recordType intent extra to decide which avatar slot belongs to the user, and
 * marks that slot with a border. When the base class signals readiness, onRecordReady posts
 * startRecord, which shows the overlay and starts a chain of one-second handler callbacks. The
 * chain waits while the activity is not resumed, stops once it is destroyed, and calls the base
 * startRecord when the count reaches zero. The original-track button only shows a toast here.
 */
package com.dalvotix.songengine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.karaoke.boomsing.R;
import com.dalvotix.session.UserSession;
import com.dalvotix.utils.ClickUtils;
import com.dalvotix.view.ToastUtil;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class SongSingDoubleActivity extends AbstractRecordActivity {
    /**
     * Key passed to ClickUtils for click throttling in onClick.
     */
    private final String tag = SongSingDoubleActivity.class.getSimpleName();
    private ImageView initiatorAvatar;
    private ImageView participantAvatar;
    private ImageView initiatorBorder;
    private ImageView participantBorder;

    private View countDownOverlay;
    private View mainView;
    private ImageView countDownImage;
    private TextView countDownText;

    /**
     * Remaining countdown steps; startRecord sets it to 3 and each tick lowers it by one while the
     * activity is resumed.
     */
    private int countDown;
    /**
     * Written by onResume and onPause and read by each tick, so ticks that fire while paused only
     * reschedule.
     */
    private boolean resumed = false;
    /**
     * Set in onDestroy so a pending tick ends the chain instead of touching views.
     */
    private boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainView = findViewById(R.id.main_view);
        initiatorAvatar = (ImageView) findViewById(R.id.initiator);
        participantAvatar = (ImageView) findViewById(R.id.participant);
        initiatorBorder = (ImageView) findViewById(R.id.border_initiator);
        participantBorder = (ImageView) findViewById(R.id.border_participant);

        countDownOverlay = findViewById(R.id.full_screen_count_down);
        countDownImage = (ImageView) findViewById(R.id.cd);
        countDownText = (TextView) findViewById(R.id.cd_text);

        // singerText is not declared here and is hidden for duets.
        singerText.setVisibility(View.GONE);

        // Record type "1" puts the current user in the initiator slot. Any other value puts the
        // user in the participant slot. The "recordType" extra must not be null here.
        if (getIntent().getStringExtra("recordType").equals("1")){
            //合唱发起者
            countDownText.setText(R.string.sp_leave_part);
            // INVISIBLE rather than GONE keeps the hidden border's layout space.
            initiatorBorder.setVisibility(View.VISIBLE);
            participantBorder.setVisibility(View.INVISIBLE);

            String userAvatar = null;
            if (UserSession.getInstance().isLoggedIn()){
                userAvatar = UserSession.getInstance().getUser().getAvatar();
            }
            // When no user is logged in, userAvatar stays null and Glide shows the round default
            // placeholder.
            Glide.with(this).load(userAvatar).
                    bitmapTransform(new com.bumptech.glide.load.Transformation[]{new CropCircleTransformation(SongSingDoubleActivity.this)}).
                    placeholder(R.drawable.default_avatar_round).into(initiatorAvatar);

            // The other slot shows a fixed drawable, circle-cropped like the avatars.
            Glide.with(this).load(Integer.valueOf(R.drawable.record_sing_participant)).
                    bitmapTransform(new com.bumptech.glide.load.Transformation[]{new CropCircleTransformation(SongSingDoubleActivity.this)}).
                    into(participantAvatar);
        }else {
            //合唱参与者
            countDownText.setText(R.string.sp_choose_part);
            initiatorBorder.setVisibility(View.INVISIBLE);
            participantBorder.setVisibility(View.VISIBLE);
            // For a joining singer, the initiator's avatar comes from accompaniment rather than
            // the session.
            Glide.with(this).load(accompaniment.getInitiatorAvatar()).
                    bitmapTransform(new com.bumptech.glide.load.Transformation[]{new CropCircleTransformation(SongSingDoubleActivity.this)}).
                    placeholder(R.drawable.default_avatar_round).into(initiatorAvatar);

            String userAvatar = null;
            if (UserSession.getInstance().isLoggedIn()){
                userAvatar = UserSession.getInstance().getUser().getAvatar();
            }
            Glide.with(this).load(userAvatar).
                    bitmapTransform(new com.bumptech.glide.load.Transformation[]{new CropCircleTransformation(SongSingDoubleActivity.this)}).
                    placeholder(R.drawable.default_avatar_round).into(participantAvatar);
        }
        // Sets the 3 frame ahead of time; startRecord sets it again on each run.
        showFirstCountDownFrame();
    }


    private void showFirstCountDownFrame() {
        countDownImage.setImageResource(R.drawable.cd3);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_song_sing_double;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    @Override
    protected void startRecord() {
        // Resetting the count and the image on each call lets a later call restart the countdown
        // from 3.
        countDown = 3;
        countDownOverlay.setVisibility(View.VISIBLE);
        mainView.setVisibility(View.INVISIBLE);
        countDownImage.setImageResource(R.drawable.cd3);
        scheduleCountDownTick();
    }

    // One countdown step per second; recording starts when it reaches zero
    private void scheduleCountDownTick() {
        // Trace: countDown 3 becomes 2 at the first tick (cd2), 1 at the second (cd1) and 0 at the
        // third, which hides the overlay and starts recording, about 3 seconds after startRecord
        // if the activity is never paused.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (destroyed){
                    return;
                }

                if (resumed){
                    countDown--;
                    switch (countDown){
                        case 2:
                            countDownImage.setImageResource(R.drawable.cd2);
                            scheduleCountDownTick();
                            break;

                        case 1:
                            countDownImage.setImageResource(R.drawable.cd1);
                            scheduleCountDownTick();
                            break;

                        case 0:
                            countDownOverlay.setVisibility(View.GONE);
                            mainView.setVisibility(View.VISIBLE);
                            // SongSingDoubleActivity.super reaches the base startRecord; calling
                            // this class's override would start the countdown again.
                            SongSingDoubleActivity.super.startRecord();
                            break;
                    }
                }else {
                    // While paused the count is not lowered, only rescheduled, so after onResume
                    // the countdown continues from the step where it stopped.
                    scheduleCountDownTick();
                }
            }
        }, 1000);
    }

    @Override
    protected void onRecordReady() {
        // Posting defers startRecord to handler, the same handler that runs the countdown ticks.
        handler.post(new Runnable() {
            @Override
            public void run() {
                startRecord();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The throttle check runs after super.onClick, so the base class still handles clicks that
        // this method skips.
        if (! ClickUtils.INS.isClickAllowed(tag)){
            return;
        }
        if (v.getId() == R.id.icon_original) {
            ToastUtil.showCenteredToast(this, getString(R.string.sp_not_support_original));
        }
    }

}
