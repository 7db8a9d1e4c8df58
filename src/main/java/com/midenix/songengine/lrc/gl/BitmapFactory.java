/*
 * Keeps a table of 14 slots holding the lyric lines already drawn into a bitmap. While it is
 * enabled, each line is rendered once through BitmapUtils. clear empties the table, disables the
 * cache and recycles the shared bitmap.
 */
package com.midenix.songengine.lrc.gl;

import android.graphics.Paint;

import com.midenix.songengine.lrc.model.LyricLine;

import java.util.ArrayList;

public enum BitmapFactory {
    INS;

    private ArrayList<LyricLine> rowArray;
    private boolean enable = false;

    /**
     * Lazily creates the list and refills it with 14 nulls whenever it is empty, so set on any
     * slot 0..13 is valid even right after clear.
     */
    private ArrayList<LyricLine> ensureCache() {
        if (rowArray == null) {
            rowArray = new ArrayList<LyricLine>();
        }

        // pre-fill the fixed number of cache slots
        if (rowArray.size() == 0) {
            for (int i = 0; i < 14; ++i) {
                rowArray.add(null);
            }
        }

        return rowArray;
    }

    public void renderLine(LyricLine line, Paint textPaint, float bitmapWidth, float bitmapHeight, int lineNo) {
        if (!enable) {
            return;
        }

        // contains falls back to identity here because LyricLine does not override equals, so only
        // the same instance counts as cached.
        if (ensureCache().contains(line)) {
            return;
        }

        int slot = lineNo % 14;
        ensureCache().set(slot, line);
        line.cacheSlot = slot;
        line.dirty = false;
        line.bitmap = BitmapUtils.INS.renderText(line.toString(), textPaint, bitmapWidth, bitmapHeight, line.offsetX);
    }

    public void setEnabled(boolean enabled) {
        this.enable = enabled;
    }

    public void clear() {
        enable = false;
        ensureCache().clear();
        BitmapUtils.INS.recycle();
    }
}
