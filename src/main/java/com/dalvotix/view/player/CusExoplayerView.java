/*
 * Inflates the player layout into this frame. If the layout holds a controller placeholder, that
 * placeholder is replaced in its parent by a new PlaybackControlView, which takes over its layout
 * params and position. The controller's seek, play and pause actions become broadcasts sent
 * through IjkMediaServiceHelper, so playback itself runs in the service rather than in this view.
 * Without a placeholder the controller stays null and the view consumes no touch or trackball
 * events.
 */
package com.dalvotix.view.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.karaoke.boomsing.R;

/**
 * Player view that replaces its controller placeholder with a {@link PlaybackControlView}
 * driving the playback service, and shows a single lyric line.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public final class CusExoplayerView extends FrameLayout {

    private final PlaybackControlView controller;

    private TextView lyricView;
    
    /**
     * Cached at the end of construction so that the event handlers can test it instead of the
     * controller field.
     */
    private boolean hasController;

    public CusExoplayerView(Context context) {
        this(context, null);
    }

    public CusExoplayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public CusExoplayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.exo_cus_player_view, this);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);

        View controllerPlaceholder = findViewById(R.id.exo_controller_placeholder);
        if (controllerPlaceholder != null) {
            controller = new PlaybackControlView(context, attrs);

            // Called only after the controller field is assigned, because initControllerListeners
            // returns early while it is null.
            initControllerListeners();

            controller.setLayoutParams(controllerPlaceholder.getLayoutParams());
            ViewGroup parent = ((ViewGroup) controllerPlaceholder.getParent());
            // Inserting at the placeholder's old index keeps the sibling order, and with it the
            // drawing order, unchanged.
            int controllerIndex = parent.indexOfChild(controllerPlaceholder);
            parent.removeView(controllerPlaceholder);
            parent.addView(controller, controllerIndex);
        } else {
            controller = null;
        }

        lyricView = (TextView) findViewById(R.id.id_lyric);

        hasController = controller != null;
    }

    private void initControllerListeners() {
        if (controller == null){
            return;
        }
        // Setup playback service direct
        controller.setSeekDispatcher(new PlaybackControlView.SeekDispatcher() {
            @Override
            public boolean dispatchSeek(long positionMs) {
                IjkMediaServiceHelper.INS.sendSeekBroadcast(getContext(), positionMs);
                return false;
            }
        });

        controller.setControlListener(new PlaybackControlView.ControlListener() {

            @Override
            public void onPlay() {
                IjkMediaServiceHelper.INS.sendStartBroadcast(getContext());
            }

            @Override
            public void onPause() {
                IjkMediaServiceHelper.INS.sendPauseBroadcast(getContext());
            }
        });
    }

    public PlaybackControlView getController() {
        return controller;
    }

    /**
     * The inflated layout must contain an id_lyric text view for this to work.
     */
    public void setLyric(String lyric) {
        lyricView.setText(lyric);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Consumes only ACTION_DOWN, and only when a controller exists; every other action, or any
        // event on a view without a controller, returns false.
        return !(!hasController || ev.getActionMasked() != MotionEvent.ACTION_DOWN);
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        // Trackball events are consumed whenever a controller exists.
        if (!hasController){
            return false;
        }
        return true;
    }
}
