/*
 * Shows a text bar that slides down 40dp, stays for two seconds and slides back, with each stage
 * tracked in a Status field. From CREATE, show sets the text and starts a 600 ms slide-in. Its
 * listener moves the status to SHOW and then PAUSE, and schedules slideOut after 2000 ms. The 300
 * ms slide-out sets HIDE and then CREATE again. A show call during SHOW or PAUSE only swaps the
 * text, and one during HIDE is retried.
 */
package com.dalvotix.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.dalvotix.utils.DensityUtils;

public class CustomTipBar extends RelativeLayout {
    private TextView contentText;
    private Handler handler;
    private Status status;
    AnimatorSet showAnimator;
    AnimatorSet hideAnimator;

    public enum Status{
        CREATE,
        SHOW,
        PAUSE,
        HIDE
    }

    public CustomTipBar(Context context) {
        this(context, null);
    }

    public CustomTipBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTipBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.custom_tipbar, this);
        contentText = (TextView) findViewById(R.id.content);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                slideOut();
            }
        };
        status = Status.CREATE;
        showAnimator = new AnimatorSet();
        hideAnimator = new AnimatorSet();
    }
    public void show(final String text){
        // In SHOW or PAUSE the text changes in place without restarting the two-second stay, which
        // is counted from the end of the slide-in.
        if(status == Status.CREATE || status == Status.PAUSE || status == Status.SHOW){
            setContent(text);
        }
        if(status == Status.CREATE){
            slideIn();
        }
        // While hiding, retry once the hide animation has had time to finish
        if(status == Status.HIDE){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    show(text);
                }
            }, 300);
        }
    }
    private void slideIn(){
        // Moves the bar from its laid-out position down by 40dp converted to pixels; slideOut runs
        // the reverse, from 40dp back to 0.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "translationY", new float[]{0, DensityUtils.dpToPx(getContext(), 40)});
        showAnimator.play(objectAnimator);
        showAnimator.setDuration(600);
        // Clearing listeners first keeps a single listener on the reused set, so each status
        // change happens once per run.
        showAnimator.removeAllListeners();
        showAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                status = Status.SHOW;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                status = Status.PAUSE;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        slideOut();
                    }
                }, 2000);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled slide-in returns to CREATE, so the next show slides in again instead
                // of waiting for a hide that was never scheduled.
                status = Status.CREATE;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                status = Status.SHOW;
            }
        });
        showAnimator.start();
    }
    private void slideOut(){
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "translationY", new float[]{ DensityUtils.dpToPx(getContext(), 40),0});
        hideAnimator.play(objectAnimator);
        hideAnimator.setDuration(300);
        hideAnimator.removeAllListeners();
        hideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                status = Status.HIDE;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Reaching CREATE lets a pending 300 ms retry from show start a new slide-in.
                status = Status.CREATE;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                status = Status.HIDE;
            }
        });
        hideAnimator.start();

    }
    private void setContent(String text){
        contentText.setText(text);
    }
}
