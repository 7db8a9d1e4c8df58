/*
 * Timed word of a lyric line; Lyric.centerLines adds up its width.
 */
package com.midenix.songengine.lrc.model;

public class LyricWord {
    public float startTime;
    public float duration;
    public float width;
    public String text;
}
