/*
 * Model for a parsed lyric: song tags, a list of timed lines, and helpers that order the lines,
 * fill in the start time and center each line by the summed width of its words.
 */
package com.midenix.songengine.lrc.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Parsed lyric: the values of the [ar:], [al:], [ti:], [total:] and [offset:] tags and the lines,
 * which sortLines puts in start-time order.
 */
public class Lyric {
    public String artist;
    public String album;
    public String title;

    /**
     * -1 marks the start time as unset until initStartTime fills it in.
     */
    public float startTime = -1;
    public float offset;
    public float total;

    public ArrayList<LyricLine> lines;

    public Lyric() {
        lines = new ArrayList<LyricLine>();
    }

    public void addLine(LyricLine line) {
        // Null lines are skipped so the list never holds null.
        if (line == null) {
            return;
        }

        lines.add(line);
    }

    public void sortLines() {
        if (lines != null) {
            // Collections.sort is stable, so lines with equal start times keep their insertion
            // order.
            Collections.sort(lines, new Comparator() {

                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareByStartTime((LyricLine) lhs, (LyricLine) rhs);
                }

                public int compareByStartTime(LyricLine lhs, LyricLine rhs) {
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

    /**
     * Only acts while the start time is negative, and takes the line at index 0, which is the
     * earliest only after sortLines has run.
     */
    public void initStartTime() {
        if (startTime < 0) {
            if (lines != null && lines.size() > 0) {
                startTime = lines.get(0).startTime;
            } else {
                startTime = -1;
            }
        }
    }

    public void centerLines(float maxWidth) {
        for (LyricLine line : lines) {
            float width = 0;
            for (LyricWord word : line.words) {
                width += word.width;
            }

            // Half the spare width becomes the left offset: maxWidth 300 and words summing to 200
            // give 50; lines wider than maxWidth get a negative offset.
            line.offsetX = (maxWidth - width) / 2;
        }

    }

}
