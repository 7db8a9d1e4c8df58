/*
 * Loads a lyric on a background thread and draws it on the GL thread. The volatile lyric field
 * hands the parsed result across threads, and each method reads it once into a local. Layout runs
 * lazily on the first frame after a size change or release. Every frame then picks the current
 * line, calls animateTo on the view when that line changes, and draws each visible line as a
 * textured quad. The caller drives seeks through Flags and the shared LrcRenderState, and
 * updateCurrentLine clears the flags after each frame.
 */
package com.midenix.songengine.lrc.gl;

import static android.opengl.GLES20.*;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;

import com.lannonia.res.AppResources;
import com.midenix.songengine.lrc.LrcParser;
import com.midenix.songengine.lrc.model.Lyric;
import com.midenix.songengine.lrc.model.LyricLine;
import com.midenix.songengine.lrc.model.LyricWord;
import com.midenix.songengine.utils.LogUtils;

import java.util.Arrays;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the lyric lines of LrcGLSurfaceView. The file is read on a thread of its own as soon as a
 * callback is set; layout and drawing run on the GL thread. A line's top is line.top and its
 * bottom line.bottom, in pixels from the first line; the state's scroll offset puts one line top at
 * the middle of the view.
 */
public class LrcRenderer implements GLSurfaceView.Renderer {

    private static final String TAG = "LrcRenderer";

    /**
     * As many textures as BitmapFactory has cache slots.
     */
    private static final int SLOTS = 14;

    /**
     * Set from outside and read and cleared by updateCurrentLine on the next frame. lineChanged
     * pins the current line to state.startLine, and offsetChanged forces a fresh scroll even when
     * the line is unchanged.
     */
    public static class Flags {
        public boolean lineChanged;
        public boolean offsetChanged;
    }

    private final Context context;
    private final LrcGLSurfaceView view;
    private final LrcRenderState state;
    private final Flags flags = new Flags();
    private final LrcParser parser = new LrcParser();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * For each texture slot, the line whose bitmap was last uploaded to it; a mismatch in
     * onDrawFrame makes drawLine upload again.
     */
    private final LyricLine[] uploaded = new LyricLine[SLOTS];

    private LrcRendererCallback callback;
    private volatile Lyric lyric;
    /**
     * Cleared when the size changes or on release, so the next frame lays the lines out again for
     * the new width and height.
     */
    private boolean laidOut;
    private float lineHeight;
    private int width, height;
    /**
     * -1 means that no line has started yet.
     */
    private int currentIndex = -1;
    private LineDrawer drawer;

    public LrcRenderer(Context context, LrcGLSurfaceView view, LrcRenderState state) {
        this.context = context;
        this.view = view;
        this.state = state;
        paint.setColor(Color.WHITE);
    }

    /**
     * Reads the lyric file named by the state and reports it to the callback.
     */
    public void setCallback(LrcRendererCallback callback) {
        this.callback = callback;
        // Each call starts a new read, and the callback is invoked on that thread, not on the GL
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Lyric parsed = state.lyricPath == null ? null : parser.parse(state.lyricPath);
                lyric = parsed;
                if (LrcRenderer.this.callback != null) {
                    LrcRenderer.this.callback.onLyricsLoaded(parsed, parsed == null);
                }
            }
        }, "lrc_load").start();
    }

    public Flags getFlags() {
        return flags;
    }

    public float getLineHeight() {
        return lineHeight;
    }

    /**
     * The line whose band holds the given offset, or null.
     */
    public LyricLine getLineAt(float offset) {
        Lyric current = lyric;
        if (current == null || !laidOut) {
            return null;
        }
        for (LyricLine line : current.lines) {
            // Each band is half-open, so an offset equal to a line's bottom belongs to the next
            // line.
            if (offset >= line.top && offset < line.bottom) {
                return line;
            }
        }
        return null;
    }

    /**
     * Index of the last line started at the given time, -1 before the first line.
     */
    public int getLineIndexAt(long time) {
        Lyric current = lyric;
        int index = -1;
        if (current != null) {
            // The loop stops at the first line that starts later than the given time. With start
            // times 0, 3000 and 7000 and a time of 5000, it returns 1.
            for (int i = 0; i < current.lines.size() && current.lines.get(i).startTime <= time; i++) {
                index = i;
            }
        }
        return index;
    }

    public void resetToFirstLine() {
        currentIndex = -1;
        // Setting offsetChanged makes the next frame scroll to the line for the playback time,
        // even when that index is still -1.
        flags.offsetChanged = true;
    }

    public void enableBitmapCache() {
        BitmapFactory.INS.setEnabled(true);
    }

    public void clearBitmapCache() {
        BitmapFactory.INS.clear();
        // Forgetting the uploaded lines makes every slot upload its bitmap again on next use.
        Arrays.fill(uploaded, null);
    }

    public void release() {
        lyric = null;
        laidOut = false;
        clearBitmapCache();
        if (drawer != null) {
            drawer.release();
            drawer = null;
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        try {
            drawer = new LineDrawer(context);
        } catch (GLESException e) {
            LogUtils.error(TAG, e.getMessage());
        }
        // A new surface comes with new textures, so no slot holds an earlier upload.
        Arrays.fill(uploaded, null);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        glViewport(0, 0, width, height);
        this.width = width;
        this.height = height;
        laidOut = false;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        glClearColor(0, 0, 0, 0);
        glClear(GL_COLOR_BUFFER_BIT);
        Lyric current = lyric;
        if (current == null || width == 0) {
            return;
        }
        if (!laidOut) {
            paint.setTextSize(state.textSize);
            // The layout fills each line's top and bottom and returns the shared line height.
            lineHeight = parser.layout(current, new RectF(0, 0, width, height), paint);
            laidOut = true;
            if (callback != null) {
                callback.onLineHeight(lineHeight);
            }
        }
        updateCurrentLine(current);
        if (drawer == null) {
            return;
        }
        for (int i = 0; i < current.lines.size(); i++) {
            LyricLine line = current.lines.get(i);
            // Screen top of the line. With height 1000, lineHeight 100, scrollOffset 300 and
            // line.top 300, top is 450, so the band from 450 to 550 sits in the middle.
            float top = line.top - state.scrollOffset + (height - lineHeight) / 2;
            // Lines wholly above or below the view are skipped.
            if (top + lineHeight <= 0 || top >= height) {
                continue;
            }
            BitmapFactory.INS.renderLine(line, paint, width, lineHeight, i);
            // A line with no slot or no bitmap after renderLine is left undrawn.
            if (line.cacheSlot < 0 || line.bitmap == null) {
                continue;
            }
            // A slot that last held another line's bitmap needs a fresh upload.
            boolean reload = uploaded[line.cacheSlot] != line;
            uploaded[line.cacheSlot] = line;
            // Only the current line gets a sung progress; every other line passes 0.
            drawer.drawLine(line, reload, colorOf(i), i == currentIndex ? progressOf(line) : 0, top);
        }
    }

    /**
     * A seek pins the current line to the state's start line; otherwise playback time picks it,
     * and a new line scrolls into the middle.
     */
    private void updateCurrentLine(Lyric current) {
        // A seek is honoured only in the frame where lineChanged is set; indexOf gives -1 if
        // startLine is not in the list, and this branch does not scroll.
        if (flags.lineChanged && state.startLine != null) {
            currentIndex = current.lines.indexOf(state.startLine);
        } else {
            int index = getLineIndexAt(state.playbackTime);
            if (index != currentIndex || flags.offsetChanged) {
                currentIndex = index;
                // Scrolls to the new line's top, or to 0 before the first line.
                view.animateTo(index >= 0 ? current.lines.get(index).top : 0);
            }
        }
        flags.lineChanged = false;
        flags.offsetChanged = false;
    }

    private int colorOf(int index) {
        if (index < currentIndex) {
            return state.pastColor;
        } else if (index == currentIndex) {
            return state.currentFontColor;
        } else if (index == currentIndex + 1) {
            return state.nextColor;
        }
        return state.futureColor;
    }

    /**
     * Share of the line's width sung at the playback time; word times count from the line start.
     */
    private float progressOf(LyricLine line) {
        // Starts at the line's x offset. A word 50 px wide with a duration of 400 and 100 elapsed
        // adds 12.5. The total is a share of the view width, and the quad spans that whole width.
        float sung = line.offsetX;
        for (LyricWord word : line.words) {
            float elapsed = state.playbackTime - line.startTime - word.startTime;
            // A word with no duration counts as fully sung once its start has passed.
            float part = word.duration > 0 ? elapsed / word.duration : (elapsed >= 0 ? 1 : 0);
            sung += word.width * Math.max(0, Math.min(1, part));
        }
        return sung / width;
    }

    private static void setColor(int location, int color) {
        // GL takes colour channels as floats from 0 to 1, so each channel byte is divided by 255.
        glUniform4f(location, Color.red(color) / 255f, Color.green(color) / 255f,
                Color.blue(color) / 255f, Color.alpha(color) / 255f);
    }

    /**
     * Holds the GL objects; created on the GL thread, as TextureRenderer needs.
     */
    private class LineDrawer extends TextureRenderer {
        private final int program;
        private final int positionLocation;
        private final int texCoordLocation;
        private final int textColorLocation;
        private final int highlightColorLocation;
        private final int progressLocation;

        LineDrawer(Context context) throws GLESException {
            super(context, SLOTS);
            program = loadProgram(AppResources.Shader.vertex_shader_lrc, AppResources.Shader.fragment_shader_lrc);
            positionLocation = glGetAttribLocation(program, "aPosition");
            texCoordLocation = glGetAttribLocation(program, "aTextureCoord");
            textColorLocation = glGetUniformLocation(program, "textColor");
            highlightColorLocation = glGetUniformLocation(program, "highlightColor");
            progressLocation = glGetUniformLocation(program, "progress");
            // Every slot shares the one sampler location, because all lines are drawn with this
            // single program.
            Arrays.fill(textureLocations, glGetUniformLocation(program, "sTexture"));
        }

        void drawLine(LyricLine line, boolean reload, int color, float progress, float top) {
            // Blending lets the transparent pixels of the line bitmap show what lies behind.
            glEnable(GL_BLEND);
            glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
            glUseProgram(program);
            bindTexture(line.cacheSlot, 0);
            uploadBitmap(line.bitmap, reload);
            setColor(textColorLocation, color);
            setColor(highlightColorLocation, state.currentHighlightColor);
            glUniform1f(progressLocation, progress);

            // Maps the line's pixel band, the full width from top to top + lineHeight, into quad
            // vertices within the view rectangle.
            float[] quad = TextureUtils.INS.computeQuad(new RectF(0, 0, width, height),
                    new PointF(0, top), new PointF(width, top + lineHeight));
            // Each line allocates its vertex buffer once and refills it on later frames;
            // position(0) makes the attribute read from the start.
            if (line.vertexBuffer == null) {
                line.vertexBuffer = toFloatBuffer(quad);
            } else {
                line.vertexBuffer.clear();
                line.vertexBuffer.put(quad).position(0);
            }
            bindTexCoordAttrib(texCoordLocation, texCoordBuffer);
            bindPositionAttrib(positionLocation, line.vertexBuffer);
            glDrawArrays(GL_TRIANGLE_STRIP, 0, 4);
            glDisable(GL_BLEND);
        }
    }
}
