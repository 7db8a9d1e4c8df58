package com.midenix.songengine.lrc.gl;

import com.midenix.songengine.lrc.model.Lyric;

/**
 * Told when the lyric file has been read and when the line height is known after layout.
 */
public interface LrcRendererCallback {

    /**
     * empty is true when the file held no timed line; lyric is then null.
     */
    void onLyricsLoaded(Lyric lyric, boolean empty);

    void onLineHeight(float lineHeight);
}
