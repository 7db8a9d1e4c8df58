/*
 * Text view that shows a single lyric line chosen by playback time. setSource stores the path and
 * flag, and loadLyric parses the file on a background LyricLoadTask. Until that task finishes, the
 * lyric stays null and nothing new is shown. setCurrent scans the lines under a lock shared with
 * the task and posts any text change through a Handler. This lets the time be fed from a thread
 * other than the UI thread.
 */
package com.midenix.songengine.lrc.gl;

import android.content.Context;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.midenix.songengine.lrc.LrcParser;
import com.midenix.songengine.lrc.model.Lyric;
import com.midenix.songengine.lrc.model.LyricLine;
import com.midenix.songengine.utils.ValidationUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public class RecordLrcView extends AppCompatTextView {

    /**
     * Created in the constructor, so it posts to the constructing thread's looper; showText relies
     * on it for every text change.
     */
    private Handler handler;
    private Paint paint;
    private String lyricPath;
    private boolean encrypted;
    private Lyric lyric;
    private LyricLine currentLine;
    /**
     * Guards lyric between the loader task and setCurrent; currentLine is also changed only while
     * holding it.
     */
    private final Object lock = new Object();

    public RecordLrcView(Context context) {
        super(context);
        initHandler();
    }

    public RecordLrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHandler();
    }

    public RecordLrcView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHandler();
    }

    private void initHandler() {
        handler = new Handler();
    }

    public void setFontSize(int size) {
        // Size is set in raw pixels, without sp scaling.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * Returns one reused Paint whose text size each call overwrites, so earlier callers see the
     * new size.
     */
    public Paint obtainPaint(int fontSize) {
        if (paint == null) {
            paint = new Paint();
        }

        paint.setTextSize(fontSize);
        return paint;
    }

    public void setHighLightColor(int color) {
        setTextColor(color);
    }


    public void setSource(String lyricPath, boolean encrypted) {
        this.lyricPath = lyricPath;
        this.encrypted = encrypted;
    }

    public void loadLyric() {
        // An empty path or a missing file leaves lyric null, so the next setCurrent clears any
        // shown text.
        if (ValidationUtils.isNonEmptyString(lyricPath)) {
            File file = new File(lyricPath);

            if (file.exists()) {
                // The Paint array is empty; the parser reads the path and encrypted flag from the
                // view.
                new LyricLoadTask(this).execute(new Paint[0]);
                return;
            }
        }

        synchronized (lock) {
            lyric = null;
        }
    }

    /**
     * Shows the line playing at the given time; if no line is playing, shows the next coming line.
     * Clears the text when no lyric is loaded.
     */
    public void setCurrent(long currentTime) {
        synchronized (lock) {
            if (lyric != null && lyric.lines != null) {
                boolean notFindLrc = true;
                for (LyricLine line : lyric.lines) {
                    // Both ends are inclusive: a line at 1000 lasting 500 matches times 1000
                    // through 1500, and with overlapping lines the first in list order wins.
                    if (line.startTime <= currentTime && currentTime <= line.startTime + line.duration) {
                        notFindLrc = false;

                        // The identity check avoids reposting the same text on every time tick.
                        if (line != currentLine) {
                            currentLine = line;
                            showText(line.toString());
                        }

                        break;
                    }
                }

                // if we can not find out any text shown, we also try to find out the next Lrc we should play
                if (notFindLrc) {
                    // Picks the first line starting after the time: with lines at 1000–1500 and
                    // 3000, time 2000 shows the 3000 line. Past the last line the text stays
                    // unchanged.
                    for (LyricLine line : lyric.lines) {
                        if (line.startTime > currentTime) {
                            if (line != currentLine) {
                                currentLine = line;
                                showText(line.toString());
                            }
                            break;
                        }
                    }
                }
            } else {
                // Without a lyric the text is cleared once, then later calls do nothing.
                if (currentLine != null) {
                    currentLine = null;
                    showText("");
                }
            }
        }

    }

    private void showText(final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                setText(text);
            }
        });
    }

    public void onStart() {

    }

    public void onStop() {

    }

    /**
     * Load lyric data in a background thread
     */
    static class LyricLoadTask extends AsyncTask {
        /**
         * A weak reference so a pending parse does not keep a discarded view alive.
         */
        private WeakReference<RecordLrcView> viewRef;

        LyricLoadTask(RecordLrcView v) {
            viewRef = new WeakReference<RecordLrcView>(v);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before parsing starts, dropping the old lyric so it is not
            // shown while the new file loads.
            RecordLrcView view = viewRef.get();
            if (view != null) {
                synchronized (view.lock) {
                    view.lyric = null;
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The Paint array is passed through but parseLyric does not read it.
            return parseLyric((Paint[]) params);
        }

        protected Lyric parseLyric(Paint... params) {
            Lyric lyric = null;
            RecordLrcView view = viewRef.get();

            if (view != null) {
                LrcParser parser = new LrcParser();
                // Path and flag are read when the background work runs, so a setSource call in
                // between changes what gets parsed.
                lyric = parser.parseFile(view.lyricPath, view.encrypted);
            }

            return lyric;
        }

        @Override
        protected void onPostExecute(Object o) {
            Lyric lyric = (Lyric) o;
            applyLyric(lyric);
        }

        protected void applyLyric(Lyric lyric) {
            // A null parse result leaves lyric at the null set in onPreExecute.
            if (lyric != null) {
                RecordLrcView view = viewRef.get();
                if (view != null) {
                    synchronized (view.lock) {
                        view.lyric = lyric;
                    }
                }
            }
        }
    }

}
