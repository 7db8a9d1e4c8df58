/*
 * One timed lyric line: word list, layout bounds and horizontal offset, plus fields that the
 * bitmap cache and renderer fill in.
 */
package com.midenix.songengine.lrc.model;

import android.graphics.Bitmap;

import java.nio.FloatBuffer;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LyricLine {
    public float startTime;
    public float duration;
    /**
     * seekToLine uses top as the scroll offset that brings this line into view.
     */
    public float top;
    public float bottom;
    public float offsetX;

    // cache data
    public int cacheSlot = -1;
    public Bitmap bitmap;
    public FloatBuffer vertexBuffer;
    /**
     * Set to false whenever BitmapFactory renders the line.
     */
    public boolean dirty = false;

    public List<LyricWord> words;
    public String text;

    public void sortWords() {
        if (words != null) {
            Collections.sort(words, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareByStartTime((LyricWord) lhs, (LyricWord) rhs);
                }

                public int compareByStartTime(LyricWord lhs, LyricWord rhs) {
                    if (lhs.startTime < rhs.startTime) {
                        return -1;
                    } else if (lhs.startTime > rhs.startTime) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });
        }
    }

    @Override
    public String toString() {
        // The text is joined from the words once and cached, so later changes to words are not
        // reflected; text set beforehand is returned as is.
        if (text == null) {
            StringBuilder sb = new StringBuilder();
            for (LyricWord word : words) {
                sb.append(word.text);
            }
            text = sb.toString();
        }
        return text;
    }
}
