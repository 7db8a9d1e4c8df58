/*
 * Shows a countdown button: a click on the inner layout goes to an optional click listener and
 * then to the CaptchaListener, and startCountdown disables that layout while a java.util.Timer
 * ticks once a second. Each tick is posted as message 1 to a Handler, which updates the text and
 * decrements remainingMillis on the looper of the thread that built the view, not on the timer
 * thread. When the count runs out, the layout is enabled again and the listener is told. Detaching
 * stops the timer and keeps the remaining time, so attaching again resumes from it.
 */
package com.dalvotix.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.midenix.songengine.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CustomCaptcha extends RelativeLayout {
    private RelativeLayout captchaLayout;
    private TextView captchaText;
    private CaptchaListener listener;
    private Timer timer;
    private TimerTask timerTask;
    private View.OnClickListener clickListener;
    private long remainingMillis;
    private long totalMillis = 60 * 1000;
    private String unit = "s";
    Map<String,Long> timestamps = new HashMap<>();
    private boolean countdownPaused;

    public CustomCaptcha(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.custom_captcha,this);
        captchaLayout = (RelativeLayout)findViewById(R.id.id_customCaptcha);
        captchaText = (TextView)findViewById(R.id.id_captcha_text);

        captchaLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener != null){
                    clickListener.onClick(v);
                }
                listener.onCaptchaClick();
            }
        });
    }

    public CustomCaptcha(Context context){
        this(context, null);
    }

    public CustomCaptcha(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public void setCustomCaptchaListener(CaptchaListener captchaListener){
        listener = captchaListener;
    }
    public void startCountdown(){
        prepareTimer();
        // Shows the full time at once; the first tick runs with zero delay and sets the same text
        // before it decrements.
        captchaText.setText(remainingMillis/1000 + unit);
        // While disabled, the inner layout ignores clicks until the countdown finishes.
        captchaLayout.setEnabled(false);
        timer.schedule(timerTask, 0, 1000);
    }
    private void prepareTimer(){
        remainingMillis = totalMillis;
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                LogUtils.error("yung", "" + remainingMillis / 1000);
                handler.sendEmptyMessage(1);
            }
        };

    }
    // Receives one tick per second from the timer and updates the countdown text
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The text is set before the decrement, so from 60000 the ticks show 60s, 59s and so
            // on down to 1s. The tick that shows 0s drops the value to -1000, and the text is
            // replaced in that same call about sixty seconds after the start.
            captchaText.setText(remainingMillis/1000 + unit);
            remainingMillis -= 1000;
            if(remainingMillis < 0) {
                captchaLayout.setEnabled(true);
                captchaText.setText(getResources().getString(R.string.sp_getPin));
                stopTimer();
                listener.onCountdownFinished();
            }
        }
    };

    private void stopTimer(){
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if(timer != null){
            timer.cancel();
        }
        // Nulling the timer lets onDetachedFromWindow tell a running countdown from a finished
        // one.
        timer = null;

    }

    @Override
    protected void onDetachedFromWindow() {
        if (timer != null) {
            stopTimer();
            countdownPaused = true;
        }
        // Drops ticks that are already queued, so none of them decrements remainingMillis after
        // the timer has stopped.
        handler.removeMessages(1);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (countdownPaused) {
            countdownPaused = false;
            // prepareTimer resets remainingMillis to totalMillis, so the saved value is put back.
            // The zero-delay schedule then shows it and takes one second off at once.
            long left = remainingMillis;
            prepareTimer();
            remainingMillis = left;
            timer.schedule(timerTask, 0, 1000);
        }
    }

    public interface CaptchaListener{
        void onCaptchaClick();
        void onCountdownFinished();
    }
    // External listeners are stored and invoked from the inner layout's click handler
    @Override
    public void setOnClickListener(OnClickListener l) {
        if(l instanceof CustomCaptcha){
            super.setOnClickListener(l);
        } else {
            clickListener = l;
        }
    }
}
