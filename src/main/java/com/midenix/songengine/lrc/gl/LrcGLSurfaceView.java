/*
 * GL surface view that shows lyrics through an LrcRenderer, sharing one LrcRenderState with it.
 * Touch handling, the public setters and a seek animation thread write scroll offset, pinned line
 * and playback time into that state, then request a frame. A drag maps the finger's offset to a
 * line and fixes the playback time, so setCurrent ignores player time until setFixedTime(false). A
 * tap reports the touched line to the listener. animateTo eases the offset on a separate thread,
 * and a touch-down or a newer animation stops it.
 */
package com.midenix.songengine.lrc.gl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.midenix.songengine.lrc.model.LyricLine;

import java.util.UUID;

public class LrcGLSurfaceView extends GLSurfaceView {

    private enum TouchStatus {
        idle,
        down,
        move,
    }

    protected LrcRenderer renderer;
    protected LrcRenderState renderState;

    private float touchDownY;
    /**
     * Read through requestRender from the animation thread as well as the UI thread, and toggled
     * by onResume and onPause.
     */
    private volatile boolean resumed;
    private float startOffset;
    private TouchStatus touchStatus = TouchStatus.idle;
    private OnSeekListener seekListener;
    /**
     * When true, setCurrent drops player time; drags and seekToLine set it and only setFixedTime
     * clears it.
     */
    private volatile boolean fixedTime = false;
    private volatile boolean animating = false;
    /**
     * Each animateTo stores a fresh token; an older SeekAnimThread sees the mismatch and ends its
     * loop.
     */
    private volatile String animToken;

    public LrcGLSurfaceView(Context context) {
        super(context);
        initRenderer(context);
    }

    public LrcGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRenderer(context);
    }

    protected void initRenderer(Context context) {
        // GLSurfaceView requires the client version to be chosen before setRenderer, so this call
        // must stay first.
        setEGLContextClientVersion(2);
        renderState = new LrcRenderState();
        renderer = new LrcRenderer(context.getApplicationContext(), this, renderState);
        setRenderer(renderer);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        renderer.enableBitmapCache();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        // Clearing disables the bitmap cache and recycles the shared text bitmap, and onResume
        // turns the cache back on.
        renderer.clearBitmapCache();
    }

    public void reloadLyric() {
        // Runs renderer.release on the GL thread through queueEvent instead of on the caller's
        // thread.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.release();
            }
        });
    }

    /**
     * Queues the render request on the GL thread while resumed.
     */
    @Override
    public void requestRender() {
        // While paused the request is dropped rather than queued for later.
        if (resumed) {
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    // Calls the GLSurfaceView version; a plain requestRender() here would re-enter
                    // this override and queue itself again.
                    LrcGLSurfaceView.super.requestRender();
                }
            });
        }
    }

    public void setFileName(String path) {
        renderState.lyricPath = path;
    }

    public void setFontSize(float size) {
        renderState.textSize = size;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStatus = TouchStatus.down;

                touchDownY = event.getY();
                // Moves are measured from this offset captured at touch-down, not from the
                // previous move event.
                startOffset = renderState.scrollOffset;
                stopAnimation();
                break;
            case MotionEvent.ACTION_MOVE:
                float delta = event.getY() - touchDownY;
                // Movement of 5 pixels or less keeps the status at down, so a release after a
                // 3-pixel wobble is treated as a tap.
                if (Math.abs(delta) > 5) {
                    touchStatus = TouchStatus.move;
                    // Dragging down lowers the offset: a start of 300 and a delta of 40 gives 260.
                    renderState.scrollOffset = startOffset - delta;
                    renderState.startLine = null;
                    LyricLine line = renderer.getLineAt(startOffset - delta);
                    if (line != null) {
                        // Adding 0.5 before the cast rounds to the nearest millisecond, e.g.
                        // 1234.6 becomes 1235.
                        renderState.playbackTime = (long) (line.startTime + 0.5f);
                        fixedTime = true;
                    }
                    requestRender();

                    if (seekListener != null) {
                        seekListener.onSeekProgress(renderer.getLineHeight());
                    }
                }

                break;
            case MotionEvent.ACTION_UP:
                float releaseDelta = event.getY() - touchDownY;
                // Uses the same offset formula as the drag, so the released line matches the last
                // position shown.
                LyricLine releasedLine = renderer.getLineAt(startOffset - releaseDelta);
                // The selected line may be null when no line lies at that offset; the listener
                // still receives it.
                if (touchStatus == TouchStatus.down) { // fired when touch release
                    if (seekListener != null) {
                        seekListener.onLineSelected(releasedLine);
                    }
                } else if (touchStatus == TouchStatus.move) {
                    // With no line at the release offset no seek happens, but onSeekFinished is
                    // still reported.
                    if (releasedLine != null) {
                        seekToLine(releasedLine);
                    }

                    if (seekListener != null) {
                        seekListener.onSeekFinished();
                    }
                }
                touchStatus = TouchStatus.idle;
                break;
            case MotionEvent.ACTION_CANCEL:
                touchStatus = TouchStatus.idle;
                break;
        }
        return true;
    }

    public void seekToLine(LyricLine line) {
        renderState.startLine = line;
        renderState.scrollOffset = line.top;
        renderState.playbackTime = (long) (line.startTime + 0.5f);

        // Both flags are set so the renderer picks up the new line and the jumped offset together.
        renderer.getFlags().lineChanged = true;
        renderer.getFlags().offsetChanged = true;
        requestRender();
        fixedTime = true;

        if (seekListener != null) {
            // The listener gets the start time truncated, while playbackTime above was rounded.
            seekListener.onSeekTime((long) line.startTime);
        }
    }

    public void setOnSeekListener(OnSeekListener listener) {
        this.seekListener = listener;
    }

    public void setFixedTime(boolean fixed) {
        this.fixedTime = fixed;
    }

    public void setCurrent(long millis) {
        if (fixedTime) {
            return;
        }

        renderState.playbackTime = millis;
        requestRender();
    }

    private void stopAnimation() {
        animating = false;
    }

    public void animateTo(float targetY) {
        // Ignored while a finger is down or dragging, so an animation never fights the touch.
        if (touchStatus != TouchStatus.idle) {
            return;
        }
        animating = true;
        animToken = UUID.randomUUID().toString();
        new SeekAnimThread(animToken, renderState.scrollOffset, targetY).start();
    }

    public void setLrcListener(LrcRendererCallback callback) {
        renderer.setCallback(callback);
    }

    public void setColors(int futureColor, int currentHighlightColor, int nextColor, int currentFontColor, int pastColor) {
        renderState.futureColor = futureColor;
        renderState.currentHighlightColor = currentHighlightColor;
        renderState.nextColor = nextColor;
        renderState.currentFontColor = currentFontColor;
        renderState.pastColor = pastColor;
    }

    public void release() {
        renderState.reset();
        renderer.resetToFirstLine();
        requestRender();
    }

    public void stopSeek() {
        stopAnimation();
    }

    public interface OnSeekListener {
        public void onSeekFinished();

        public void onSeekProgress(float lineHeight);

        public void onSeekTime(long millis);

        public void onLineSelected(LyricLine line);
    }

    /**
     * Eases the scroll offset from fromY to toY over 20 steps spaced 20 ms apart, about 400 ms in
     * all.
     */
    private class SeekAnimThread extends Thread {
        private String token;
        private float fromY;
        private float toY;

        private SeekAnimThread(String token, float fromY, float toY) {
            this.token = token;
            this.fromY = fromY;
            this.toY = toY;
        }

        @Override
        public void run() {
            int steps = 20;
            // The loop ends early once stopAnimation clears animating or a newer animateTo
            // replaces the token.
            for (int i = 1; ((i <= steps) && animating && token.equals(animToken)); ++i) {
                // Progress is (i/20)^1.5, so motion starts slow: going from 0 to 100, step 10 is
                // at about 35.4 and step 20 lands exactly on 100.
                Double delta = (toY - fromY) * Math.pow(((i * 1.0f) / steps), 1.5d);
                renderState.scrollOffset = fromY + delta.floatValue();
                requestRender();

                // The pinned line is cleared at step 19, one step before the final position.
                if (i == 19) {
                    renderState.startLine = null;
                }

                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // An interrupt is only printed and the loop keeps running.
                    e.printStackTrace();
                }
            }
        }
    }
}
