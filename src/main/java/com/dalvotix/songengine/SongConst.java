package com.dalvotix.songengine;

import com.dalvotix.songengine.utils.SongFileUtils;

/**
 * Work files of a recording: the accompaniment decoded to raw PCM (reused while its .meta matches)
 * and the raw voice from the microphone. Both live in the clearable cache folder.
 */
public class SongConst {

    public static final String SONG_BG_RAW_PATH = SongFileUtils.getTempDirPath() + "/song_bg.raw";

    public static final String VOICE_RAW_PATH = SongFileUtils.getTempDirPath() + "/voice.raw";
}
