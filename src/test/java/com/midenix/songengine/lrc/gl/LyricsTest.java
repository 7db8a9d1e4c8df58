/*
 * Checks lyric loading, layout and seeking. A temporary .lrc file is given to the GL lyric view,
 * which loads it asynchronously and reports through the listener. After that the test calls the
 * renderer's GL callbacks itself and queries lines by height and by time. A third test runs the
 * parser's layout directly to check how a line too wide for the view is split into timed pieces.
 */
package com.midenix.songengine.lrc.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.RectF;

import com.midenix.songengine.lrc.LrcParser;
import com.midenix.songengine.lrc.model.Lyric;
import com.midenix.songengine.lrc.model.LyricLine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LyricsTest {

    /**
     * Each line carries [start,duration] in ms and each word a <offset,duration,…> tag. The lines
     * are out of order, and the first test expects only the two word-timed ones, sorted so that
     * First line at 1000 ms comes first.
     */
    private static final String LYRICS = "[ti:Morning]\n[ar:Singer]\n"
            + "[5000,2000]<0,1000,0>Second <1000,1000,0>line\n"
            + "[1000,3000]<0,1500,0>First <1500,1500,0>line\n"
            + "[9000,1000]a line without word times\n";

    private static File write(String text) throws IOException {
        // The file is created in the app's cache dir, and each call yields a fresh file name.
        File file = File.createTempFile("lyric", ".lrc", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileWriter out = new FileWriter(file)) {
            out.write(text);
        }
        return file;
    }

    @Test
    public void theLyricViewLoadsTimedLinesAndSeeksToThem() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LrcGLSurfaceView view = new LrcGLSurfaceView(context);
        view.setFileName(write(LYRICS).getPath());
        view.setFontSize(40);
        final CountDownLatch loaded = new CountDownLatch(1);
        final Lyric[] result = new Lyric[1];
        final float[] height = new float[1];
        view.setLrcListener(new LrcRendererCallback() {
            @Override
            public void onLyricsLoaded(Lyric lyric, boolean empty) {
                assertFalse(empty);
                result[0] = lyric;
                loaded.countDown();
            }

            @Override
            public void onLineHeight(float lineHeight) {
                height[0] = lineHeight;
            }
        });
        // The latch waits for onLyricsLoaded from the loading thread; startTime is the earliest
        // line's 1000 ms.
        assertTrue(loaded.await(5, TimeUnit.SECONDS));
        Lyric lyric = result[0];
        assertEquals(2, lyric.lines.size());
        assertEquals(1000f, lyric.startTime, 0);
        assertEquals("First line", lyric.lines.get(0).toString());
        assertEquals(3000f, lyric.lines.get(0).duration, 0);
        assertEquals("Second line", lyric.lines.get(1).toString());

        // what the GL thread does: the shaders load from their pinned ids, layout sets the lines
        LrcRenderer renderer = view.renderer;
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 720, 400);
        renderer.onDrawFrame(null);
        assertTrue(height[0] > 0);
        assertEquals(renderer.getLineHeight(), height[0], 0);
        LyricLine second = lyric.lines.get(1);
        // A point 1.5 line heights down falls in the second row, so the second line is returned.
        assertSame(second, renderer.getLineAt(height[0] * 1.5f));
        // Before the first line's 1000 ms start there is no current line, so the result is -1. At
        // 4999 ms the index is 0 even though the first line ended at 4000, because the second line
        // only starts at 5000. Any time after the last start gives the last index.
        assertEquals(-1, renderer.getLineIndexAt(999));
        assertEquals(0, renderer.getLineIndexAt(4999));
        assertEquals(1, renderer.getLineIndexAt(60000));

        final long[] seekTime = {-1};
        view.setOnSeekListener(new LrcGLSurfaceView.OnSeekListener() {
            public void onSeekFinished() { }
            public void onSeekProgress(float delta) { }
            public void onSeekTime(long millis) { seekTime[0] = millis; }
            public void onLineSelected(LyricLine line) { }
        });
        // Seeking reports the line's 5000 ms start and scrolls until its top is the scroll offset;
        // the frame drawn afterwards must leave lineChanged clear.
        view.seekToLine(second);
        assertEquals(5000, seekTime[0]);
        assertEquals(second.top, view.renderState.scrollOffset, 0);
        renderer.onDrawFrame(null);
        assertFalse(renderer.getFlags().lineChanged);
    }

    @Test
    public void aMissingFileReportsAnEmptyLyric() throws Exception {
        LrcGLSurfaceView view = new LrcGLSurfaceView(RuntimeEnvironment.getApplication());
        view.setFileName(new File(RuntimeEnvironment.getApplication().getCacheDir(), "none.lrc").getPath());
        final CountDownLatch loaded = new CountDownLatch(1);
        final boolean[] empty = new boolean[1];
        view.setLrcListener(new LrcRendererCallback() {
            @Override
            public void onLyricsLoaded(Lyric lyric, boolean isEmpty) {
                // This counts as empty only when the flag is set and no Lyric object is passed.
                empty[0] = isEmpty && lyric == null;
                loaded.countDown();
            }

            @Override
            public void onLineHeight(float lineHeight) {
            }
        });
        assertTrue(loaded.await(5, TimeUnit.SECONDS));
        assertTrue(empty[0]);
        assertNull(view.renderer.getLineAt(0));
    }

    @Test
    public void layoutWrapsALineWiderThanTheViewIntoTimedPieces() throws Exception {
        LrcParser parser = new LrcParser();
        // Two start times share one line of text, so layout produces the wrapped pieces once for
        // each time.
        Lyric lyric = parser.parse(write("[0,3000][10000,3000]<0,1000,0>aaaa <1000,1000,0>bbbb <2000,1000,0>cccc\n").getPath());
        Paint paint = new Paint();
        paint.setTextSize(20);
        // The width is one pixel more than the first two words, so cccc wraps onto a second piece.
        float width = paint.measureText("aaaa bbbb ") + 1;
        float lineHeight = parser.layout(lyric, new RectF(0, 0, width, 100), paint);
        assertEquals(4, lyric.lines.size());
        LyricLine first = lyric.lines.get(0);
        LyricLine second = lyric.lines.get(1);
        assertEquals("aaaa bbbb ", first.toString());
        assertEquals(0f, first.startTime, 0);
        // The first piece lasts its two words' 1000 + 1000 ms. The second piece starts at 2000 ms
        // with its words rebased, so cccc, at offset 2000 in the source, starts at 0.
        assertEquals(2000f, first.duration, 0);
        assertEquals("cccc", second.toString());
        assertEquals(2000f, second.startTime, 0);
        assertEquals(0f, second.words.get(0).startTime, 0);
        assertEquals(lineHeight, second.top, 0);
        // the same text at its second time is wrapped the same way
        assertEquals(12000f, lyric.lines.get(3).startTime, 0);
        assertEquals(0f, lyric.lines.get(3).words.get(0).startTime, 0);
    }
}
