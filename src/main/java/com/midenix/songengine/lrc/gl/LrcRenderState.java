package com.midenix.songengine.lrc.gl;

import com.midenix.songengine.lrc.model.LyricLine;

/**
 * What the lyric view asks the renderer to show: the file, the text size and colours, the scroll
 * offset in pixels (the top of the line at the view's centre) and the playback time in ms.
 */
public class LrcRenderState {

    public String lyricPath;
    public float textSize;
    public float scrollOffset;
    /**
     * Set by a seek to a line; null while the scroll follows playback.
     */
    public LyricLine startLine;
    public long playbackTime;

    public int futureColor;
    public int currentHighlightColor;
    public int nextColor;
    public int currentFontColor;
    public int pastColor;

    public void reset() {
        scrollOffset = 0;
        startLine = null;
        playbackTime = 0;
    }
}
