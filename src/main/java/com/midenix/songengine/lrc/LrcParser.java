/*
 * Reads a lyric file into a Lyric model and lays its lines out for drawing. parseFile either reads
 * the text directly or first XORs the bytes through decrypt and reads the result. It then passes
 * each text line to parseLine, which takes line timestamps and text, or to parseEncryptedLine,
 * which also takes tags and per-word timings. After reading, lines are sorted and start times set,
 * and a result without lines becomes null. layout measures words with a Paint, wraps lines wider
 * than the rect into separate timed pieces, centres them and stacks them; lineHeight is kept
 * between calls.
 */
package com.midenix.songengine.lrc;

import android.graphics.Paint;
import android.graphics.RectF;

import com.midenix.songengine.lrc.model.Lyric;
import com.midenix.songengine.lrc.model.LyricLine;
import com.midenix.songengine.lrc.model.LyricWord;
import com.midenix.songengine.utils.IoUtils;
import com.midenix.songengine.utils.ValidationUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LrcParser {

    private float lineHeight;

    /**
     * Assumes the encrypted format, so per-word timings and tags are parsed.
     */
    public Lyric parse(String filePath) {
        return parseFile(filePath, true);
    }

    public Lyric parseFile(String filePath, boolean isEncrypt) {
        BufferedInputStream fin = null;
        ByteArrayOutputStream bos = null;
        InputStreamReader ir = null;
        BufferedReader reader = null;
        Lyric lrcEntity = null;
        try {
            if (!isEncrypt) {
                // This stream is closed only through reader in the finally block.
                FileInputStream ifs = new FileInputStream(filePath);
                reader = new BufferedReader(new InputStreamReader(ifs));
            } else {
                fin = new BufferedInputStream(new FileInputStream(filePath));
                bos = new ByteArrayOutputStream();
                byte[] bs = new byte[1024];
                int length = -1;
                // Reading stops when read returns 0 or -1; every chunk is decrypted starting from
                // key index 0 before it is appended.
                while ((length = fin.read(bs)) > 0) {
                    decrypt(bs, 0, length);
                    bos.write(bs, 0, length);
                }
                // InputStreamReader without a charset decodes with the platform default charset.
                ir = new InputStreamReader(new ByteArrayInputStream(bos.toByteArray()));
                reader = new BufferedReader(ir);
            }
            lrcEntity = new Lyric();
            String line = "";
            while ((line = reader.readLine()) != null) {
                if (isEncrypt) {
                    parseEncryptedLine(lrcEntity, line);
                } else {
                    parseLine(lrcEntity, line);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(fin);
            IoUtils.closeQuietly(bos);
            IoUtils.closeQuietly(ir);
            IoUtils.closeQuietly(reader);
        }
        if (lrcEntity != null) {
            lrcEntity.sortLines();
            lrcEntity.initStartTime();
        }
        // Callers get null both when the file could not be read and when it held no timed lines.
        if (lrcEntity == null || !ValidationUtils.isNonEmptyCollection(lrcEntity.lines)) {
            lrcEntity = null;
        }
        return lrcEntity;
    }

    // XORs the first count bytes in place with a 16-byte key, indexed from offset
    private byte[] decrypt(byte[] bs, long offset, long count) {
        // placeholder key
        byte[] key = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // The key index is (offset + i) % 16, so with offset 0 the byte at position 17 uses
        // key[1].
        for (int i = 0; i < count; i++) {
            bs[i] = (byte) (bs[i] ^ key[(int) ((offset + i) % key.length)]);
        }
        return bs;
    }

    /**
     * Handles lines such as "[1000,500][3000,500]Hi": each timestamp becomes its own LyricLine,
     * and all of them share the text after the last match, giving lines at 1000 and 3000 that both
     * read "Hi". Metadata tag lines are skipped entirely, and words stay unset.
     */
    private void parseLine(Lyric lrcEntity, String line) {
        if (line == null) {
            return;
        }
        line = line.trim();
        if (line.length() <= 0) {
            return;
        }
        // A tag must fill the whole line as [word:value], like "[ti:Song]"; a timestamp such as
        // "[1000,500]" does not match, because the comma stops \w+ before a colon is found.
        Pattern timeAndTagPattern = Pattern.compile("^\\[(\\w+):(.*?)\\]$");
        Pattern linePattern = Pattern.compile(
                "\\[(\\d+),(\\d+)\\](?:([M|F|D]):)?");
        Matcher timeAndTagMatcher = timeAndTagPattern.matcher(line);
        boolean isTimeOrTag = timeAndTagMatcher.find();
        if (!isTimeOrTag) {
            Matcher lineMatcher = linePattern.matcher(line);
            int lastEnd = 0;
            List<LyricLine> lyricLines = new ArrayList<>();
            while (lineMatcher.find()) {
                LyricLine lyricLine = new LyricLine();
                lyricLine.startTime = Float.valueOf(lineMatcher.group(1));
                lyricLine.duration = Float.valueOf(lineMatcher.group(2));
                lyricLines.add(lyricLine);
                // The end includes any optional "M:" style prefix, so that prefix is left out of
                // the text.
                lastEnd = lineMatcher.end();
            }
            if (lyricLines.size() > 0) {
                String lyricLineText = line.substring(lastEnd);
                for (LyricLine lyricLine : lyricLines) {
                    lyricLine.text = lyricLineText;
                    lrcEntity.addLine(lyricLine);
                }
            }
        }
    }

    /**
     * Like parseLine, but it also stores the ar, al, ti, total and offset tags, and it splits line
     * text into timed words. The total and offset values must be numeric, since Float.valueOf
     * throws NumberFormatException, which the IOException handler in parseFile does not catch.
     */
    private void parseEncryptedLine(Lyric lrcEntity, String line) {
        if (line == null) {
            return;
        }
        line = line.trim();
        if (line.length() <= 0) {
            return;
        }
        Pattern timeAndTagPattern = Pattern.compile("^\\[(\\w+):(.*?)\\]$");
        Pattern wordPattern = Pattern.compile("<(\\d+),(\\d+),(\\d+)>");
        Pattern linePattern = Pattern.compile(
                "\\[(\\d+),(\\d+)\\](?:([M|F|D]):)?");
        Matcher timeAndTagMatcher = timeAndTagPattern.matcher(line);
        boolean isTimeOrTag = timeAndTagMatcher.find();
        if (isTimeOrTag) {
            if ("ar".equalsIgnoreCase(timeAndTagMatcher.group(1))) {
                lrcEntity.artist = timeAndTagMatcher.group(2);
            }
            if ("al".equalsIgnoreCase(timeAndTagMatcher.group(1))) {
                lrcEntity.album = timeAndTagMatcher.group(2);
            }
            if ("ti".equalsIgnoreCase(timeAndTagMatcher.group(1))) {
                lrcEntity.title = timeAndTagMatcher.group(2);
            }
            if ("total".equalsIgnoreCase(timeAndTagMatcher.group(1))) {
                lrcEntity.total = Float.valueOf(timeAndTagMatcher.group(2));
            }
            if ("offset".equalsIgnoreCase(timeAndTagMatcher.group(1))) {
                lrcEntity.offset = Float.valueOf(timeAndTagMatcher.group(2));
            }
        } else {
            Matcher lineMatcher = linePattern.matcher(line);
            List<LyricLine> lyricLines = new ArrayList<>();
            int lineCount = 0;
            while (lineMatcher.find()) {
                LyricLine lyricLine = new LyricLine();
                lyricLine.startTime = Float.valueOf(lineMatcher.group(1));
                lyricLine.duration = Float.valueOf(lineMatcher.group(2));
                lyricLines.add(lyricLine);
                lineCount++;
            }
            // lineCount is reused from here on to count word tags.
            if (lineCount > 0) {
                lineCount = 0;
                // A word tag gives the word's start and duration in its first two groups.
                Matcher wordMatcher = wordPattern.matcher(line);
                int lastWordEnd = 0;
                LyricWord word = null;
                ArrayList<LyricWord> words = new ArrayList<>();
                // For "[0,900]<0,300,0>Hel<300,600,0>lo" the words are "Hel" at 0 and "lo" at 300;
                // any text before the first word tag is dropped.
                while (wordMatcher.find()) {
                    // the text between two word tags belongs to the previous word
                    if (lineCount > 0) {
                        word.text = line.substring(lastWordEnd, wordMatcher.start());
                    }
                    word = new LyricWord();
                    lastWordEnd = wordMatcher.end();
                    word.startTime = Float.valueOf(wordMatcher.group(1));
                    word.duration = Float.valueOf(wordMatcher.group(2));
                    words.add(word);
                    lineCount++;
                }
                if (lineCount > 0) {
                    // The last word takes the rest of the line.
                    word.text = line.substring(lastWordEnd);
                }
                if (lineCount > 0) {
                    for (LyricLine lyricLine : lyricLines) {
                        // Every timestamp of the same text line gets its own copies of the words,
                        // as wrapLines moves the word times of each line it wraps.
                        lyricLine.words = new ArrayList<>();
                        for (LyricWord parsed : words) {
                            LyricWord copy = new LyricWord();
                            copy.startTime = parsed.startTime;
                            copy.duration = parsed.duration;
                            copy.text = parsed.text;
                            lyricLine.words.add(copy);
                        }
                        // Words are sorted after copying, so each line holds them in its own
                        // order.
                        lyricLine.sortWords();
                        lrcEntity.addLine(lyricLine);
                    }
                }
            }
        }
    }

    /**
     * Returns the line height so callers can size the view; a null lyric returns the height from
     * the previous call, or 0 before any layout.
     */
    public float layout(Lyric lyric, RectF rect, Paint paint) {
        if (lyric == null) {
            return lineHeight;
        }
        // The height spans the font's full extent, bottom minus top, including descenders.
        lineHeight = paint.getFontMetrics().bottom - paint.getFontMetrics().top;
        wrapLines(lyric.lines, rect.width(), paint);
        // Sorting again is needed because wrapLines appends the wrapped pieces at the end of the
        // list.
        lyric.sortLines();
        lyric.centerLines(rect.width());
        float top = 0;
        // Lines are stacked one lineHeight apart. With a height of 40, the bottoms are 40, 80 and
        // 120.
        for (LyricLine lyricLine : lyric.lines) {
            lyricLine.top = top;
            lyricLine.bottom = top + lineHeight;
            top += lineHeight;
        }
        return lineHeight;
    }

    // splits lines whose words are wider than width into several timed lines
    private void wrapLines(ArrayList<LyricLine> lines, float width, Paint paint) {
        // Wrapped originals are collected and their pieces are gathered separately, so the list
        // being iterated is changed only after the loop.
        List<LyricLine> wrappedLines = new ArrayList<LyricLine>();
        List<LyricLine> newLines = new ArrayList<LyricLine>();
        for (LyricLine line : lines) {
            List<LyricWord> wrappedWords = new ArrayList<LyricWord>();
            float pieceTimeOffset = 0;
            float totalWidth = 0;
            // The first pass marks each word that would overflow as the start of a new piece, and
            // the running width restarts at that word. With width 100 and words 60, 50 and 30, the
            // total reaches 110 at word 2, which is marked; the total then restarts at 50 and
            // reaches 80, giving the pieces [60] and [50, 30].
            for (LyricWord word : line.words) {
                word.width = paint.measureText(word.text);
                totalWidth += word.width;
                if (totalWidth > width) {
                    wrappedWords.add(word);
                    totalWidth = word.width;
                }
            }
            // Lines with no marked word stay in the list unchanged.
            if (wrappedWords.size() > 0) {
                wrappedLines.add(line);
                LyricLine wrappedLine = null;
                // pieceTimeOffset adds up the durations of the pieces emitted so far. A piece starts
                // at startTime+pieceTimeOffset, and its words are moved back by pieceTimeOffset.
                // Word 2 ending at 1100 makes piece 2 start at startTime+1100, and a word at 1200
                // moves to 100.
                float startTime = line.startTime;
                for (int i = 0; i < line.words.size(); i++) {
                    LyricWord word = line.words.get(i);
                    if (wrappedLine == null) {
                        wrappedLine = new LyricLine();
                        wrappedLine.startTime = startTime + pieceTimeOffset;
                        wrappedLine.words = new ArrayList<>();
                    }
                    if (!wrappedWords.contains(word)) {
                        word.startTime = word.startTime - pieceTimeOffset;
                        wrappedLine.words.add(word);
                    } else {
                        // A marked word that opens an empty piece, such as the first word, just
                        // joins it without a break.
                        if (wrappedLine.words.size() > 0) {
                            LyricWord lastWord = wrappedLine.words.get(wrappedLine.words.size() - 1);
                            // The duration is counted from the piece's own start: the last word's
                            // shifted start plus its duration.
                            wrappedLine.duration = lastWord.startTime + lastWord.duration;
                            newLines.add(wrappedLine);
                            pieceTimeOffset += wrappedLine.duration;
                            wrappedLine = new LyricLine();
                            wrappedLine.startTime = startTime + pieceTimeOffset;
                            wrappedLine.words = new ArrayList<>();
                            word.startTime = word.startTime - pieceTimeOffset;
                            wrappedLine.words.add(word);
                        } else {
                            word.startTime = word.startTime - pieceTimeOffset;
                            wrappedLine.words.add(word);
                        }
                    }
                    // The last word always closes the final piece, whether or not a break happened
                    // on it.
                    if (i == line.words.size() - 1) {
                        wrappedLine.duration = word.startTime + word.duration;
                        newLines.add(wrappedLine);
                    }
                }
            }
        }
        // The originals are replaced by their pieces at the end of the list; layout re-sorts
        // afterwards.
        lines.removeAll(wrappedLines);
        lines.addAll(newLines);
    }
}
