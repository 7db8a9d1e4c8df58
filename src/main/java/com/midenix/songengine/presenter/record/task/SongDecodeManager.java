/*
 * Supplies the accompaniment stream for a sing session. prepare opens the decoders, and the
 * playback loop then calls nextFrame repeatedly to get PCM frames. Frames come first from a silent
 * lead-in window and then from whichever source selectDecoder picks. All frames are rechunked
 * through frameBuffer before they are returned. decodedBytes tracks the position in the music's
 * byte timeline and is kept across decoder switches, so a newly chosen decoder is sought to that
 * position. seek and resetWindow reposition the timeline and the lead-in window, and
 * releaseDecoders closes each opened source.
 */
package com.midenix.songengine.presenter.record.task;

import com.midenix.songengine.factory.AudioFramePool;
import com.midenix.songengine.factory.ByteBufferQueue;
import com.midenix.songengine.factory.debugger.FrameFactoryMemoryDebugger;
import com.midenix.songengine.presenter.record.session.SongSingSession;
import com.midenix.songengine.presenter.record.music.pcm.PcmReader;
import com.midenix.songengine.session.AudioSession;
import com.midenix.songengine.session.bean.AbstractFrame;
import com.midenix.songengine.session.bean.ByteFrame;
import com.midenix.songengine.session.bean.Music;
import com.midenix.songengine.source.AudioSource;
import com.midenix.songengine.codec.CodecAudioSource;
import com.midenix.songengine.silence.SilenceSource;
import com.midenix.songengine.utils.LogUtils;
import com.midenix.songengine.utils.ValidationUtils;

public class SongDecodeManager {
    private static final String TAG = SongDecodeManager.class.getSimpleName();

    private AudioSession audioSession;

    /**
     * Chunk size in bytes for frameBuffer and for the silence and pcm sources.
     */
    private int bufferSize = 4096;

    private ByteBufferQueue frameBuffer;

    /**
     * Length in ms of silence to emit before decoded audio. windowPos counts how much of it has
     * been emitted so far.
     */
    private int windowMs;

    private int windowPos;

    /**
     * Song start offset in ms, set by resetWindow. Decoded frames add to playedMs only once
     * decoded time plus the 4000 ms lead-in passes this offset.
     */
    private int startOffset;

    /**
     * Progress through the 4000 ms lead-in, reported through onSeek. Decoded frames stop adding to
     * it once it reaches 4000, while silence frames always add.
     */
    private int playedMs;

    /**
     * Byte position of decoded data in the music timeline. Each decoded frame advances it and seek
     * sets it, and selectDecoder uses it as the seek target when it switches source.
     */
    private long decodedBytes = 0;

    private AudioSource currentDecoder;

    private AudioSource primaryDecoder;
    private AudioSource originDecoder;
    private AudioSource pcmDecoder;

    /**
     * Returns false when the mp3 fails to open, is not 44100 Hz stereo, or the raw file fails to
     * open. An absent or unusable origin only clears hasOrigin. Opera songs have none of these
     * checks.
     */
    public boolean prepare(AudioSession audioSession, SongSingSession songSession) {
        this.audioSession = audioSession;

        this.frameBuffer = new ByteBufferQueue(bufferSize);

        Music music = audioSession.getMusic();
        boolean hasOrigin = false;
        if (audioSession.isOperaArias()) {
            primaryDecoder = new SilenceSource(music, bufferSize,
                    FrameFactoryMemoryDebugger.USER.SmartAudioDecoder_OperaAudioDecoder.ordinal());
            primaryDecoder.open(music.getMp3Path());
        } else {
            primaryDecoder = new CodecAudioSource(music,
                    FrameFactoryMemoryDebugger.USER.SmartAudioDecoder_MediaCodecAudioDecoder_music.ordinal());
            if (!primaryDecoder.open(music.getMp3Path()))
                return false;

            if (music.getSampleRate() != 44100 || music.getChannel() != 2) {
                return false;
            }

            pcmDecoder = new PcmReader(audioSession, music, bufferSize,
                    FrameFactoryMemoryDebugger.USER.SmartAudioDecoder_PcmDecoder.ordinal());
            if (!pcmDecoder.open(music.getRawPath())) {
                return false;
            }
        }

        String originPath = audioSession.getOrigin().getMp3Path();
        if (ValidationUtils.isNonEmptyString(originPath)) {
            Music origin = audioSession.getOrigin();
            originDecoder = new CodecAudioSource(origin,
                    FrameFactoryMemoryDebugger.USER.SmartAudioDecoder_MediaCodecAudioDecoder_origin.ordinal());
            // originDecoder stays assigned even when the format check fails, so releaseDecoders
            // still closes it.
            if (originDecoder.open(originPath) && origin.getSampleRate() == 44100 && origin.getChannel() == 2) {
                hasOrigin = true;
            }
        }
        audioSession.setHasOrigin(hasOrigin);

        // Called while currentDecoder is still null on a fresh instance, so the initial-choice
        // branch runs and no seek is made.
        selectDecoder(audioSession, songSession);

        return true;
    }

    /**
     * 解码器选择规则：
     * 1. 播原唱 -> 原唱解码器
     * 2. 戏曲歌曲 -> 伴奏解码器
     * 3. 其他 -> 播raw; 若raw未写完且解码位置已到达写入位置, 播mp3
     */
    private void selectDecoder(AudioSession audioSession, SongSingSession songSession) {
        if (currentDecoder == null) {
            if (audioSession.isPlayingOrigin()) {
                currentDecoder = originDecoder;
            } else if (audioSession.isOperaArias()) {
                currentDecoder = primaryDecoder;
            } else {
                currentDecoder = pcmDecoder;
            }
            LogUtils.debug(TAG, "selectDecoder: " + currentDecoder.getClass().getSimpleName());
        } else {
            AudioSource decoder;
            if (audioSession.isPlayingOrigin()) {
                decoder = originDecoder;
            } else if (audioSession.isOperaArias()) {
                decoder = primaryDecoder;
            } else if (audioSession.isWriteCursorDone() || decodedBytes < audioSession.getWriteCursor()) {
                decoder = pcmDecoder;
            } else {
                decoder = primaryDecoder;
            }
            // Switching seeks the new source to decodedBytes, so playback continues at the same
            // byte position.
            if (currentDecoder != decoder) {
                decoder.seek(decodedBytes);
                currentDecoder = decoder;
                LogUtils.debug(TAG, "selectDecoder: " + currentDecoder.getClass().getSimpleName());
            }
        }
    }

    /**
     * 获取下一帧: 优先从frameBuffer取; 空白窗口未播完时通过silenceFrame()获取空帧, 否则从currentDecoder解码
     */
    public ByteFrame nextFrame(AudioSession audioSession, SongSingSession songSession) {
        ByteFrame frame;
        // Buffered chunks are returned before any new data is produced, so a pushFrame that filled
        // more than one chunk drains over several calls.
        if (frameBuffer.hasFilledBuffers()) {
            return frameBuffer.takeFrame();
        } else if (windowPos < windowMs) {
            frame = silenceFrame();
            if (songSession.callback != null) {
                songSession.callback.onSeek(playedMs, 4000L);
            }
        } else {
            selectDecoder(audioSession, songSession);
            // 转帧
            frame = currentDecoder.nextFrame();
            // 查询始唱点
            if (frame != null) {
                // Only decoded frames advance decodedBytes. Silence frames move windowPos and
                // playedMs instead.
                decodedBytes += frame.index;
                if (playedMs < 4000) {
                    // 播放时间+4000ms > 伴奏开始时间
                    if (audioSession.getMusic().bytesToDuration(decodedBytes) + 4000L > startOffset) {
                        // 帧大小的播放时间
                        long duration = currentDecoder.toTime(frame.index);
                        playedMs += duration;
                    }
                    if (songSession.callback != null) {
                        songSession.callback.onSeek(playedMs, 4000L);
                    }
                }
            }
        }
        // A null from the decoder passes through pushFrame as null, and the playback loop treats
        // that as the end of the song.
        return pushFrame(frame, audioSession, songSession);
    }

    /**
     * 把帧frame写入frameBuffer
     */
    private ByteFrame pushFrame(ByteFrame frame, AudioSession audioSession, SongSingSession songSession) {
        if (frame != null) {
            // The data is copied into frameBuffer and the pooled frame is recycled at once. If the
            // copy leaves no complete chunk, nextFrame recurses to fetch more, so every non-null
            // result comes from frameBuffer.takeFrame.
            frameBuffer.write(frame.pcmData, 0, frame.index);
            AudioFramePool.getInstance().recycle(frame);
            if (frameBuffer.hasFilledBuffers()) {
                return frameBuffer.takeFrame();
            } else {
                return nextFrame(audioSession, songSession);
            }
        }
        return null;
    }

    /**
     * 生成一帧空白音频数据
     */
    private ByteFrame silenceFrame() {
        // Example: with windowMs 3005, 300 calls of 10 ms bring windowPos to 3000. The next call
        // has silence 5, so unit becomes 3005 % 10 = 5 and windowPos ends at 3005.
        int silence = windowMs - windowPos;
        int unit = 10;
        if (silence / 10 == 0) {
            unit = windowMs % 10;
        }
        int bytes = (int) currentDecoder.toByteOffset(unit);
        ByteFrame frame = (ByteFrame) AudioFramePool.getInstance().obtain(bytes,
                FrameFactoryMemoryDebugger.USER.SmartAudioDecoder.ordinal());
        frame.type = AbstractFrame.Type.frame;
        // Zeroed explicitly because pooled buffers are reused after recycle.
        for (int i = 0; i < bytes; i++) {
            frame.pcmData[i] = 0;
        }
        windowPos += unit;
        playedMs += unit;
        return frame;
    }

    /**
     * Closes each source that was created and empties frameBuffer. The fields, including
     * currentDecoder, stay assigned.
     */
    public void releaseDecoders() {
        if (primaryDecoder != null) {
            primaryDecoder.close();
        }
        if (originDecoder != null) {
            originDecoder.close();
        }
        if (pcmDecoder != null) {
            pcmDecoder.close();
        }
        if (frameBuffer != null) {
            frameBuffer.reset();
        }
    }

    public int getWindowMs() {
        return windowMs;
    }

    /**
     * With startOffset 1500, windowMs is 2500 ms of silence before decoding starts. A startOffset
     * above 4000 makes windowMs negative, so no silence is emitted.
     */
    public void resetWindow(int startOffset) {
        this.startOffset = startOffset;
        this.playedMs = 0;
        this.windowMs = 4000 - startOffset;
        this.windowPos = 0;
    }

    /**
     * Position of decoded data in ms, excluding the silent window. The playback loop stamps each
     * frame with this value.
     */
    public long getPositionMs() {
        return audioSession.getMusic().bytesToDuration(decodedBytes);
    }

    /**
     * positionUs and leadInUs are in a unit 1000 times finer than ms, and the target is
     * (positionUs - leadInUs) / 1000 ms. A target before the song start seeks to 0 and fills the
     * gap with silence, e.g. 1000000 - 4000000 gives windowMs 3000.
     */
    public void seek(long positionUs, long leadInUs) {
        if (positionUs - leadInUs > 0) {
            // A positive target seeks the current decoder to its byte offset and turns the silent
            // window off.
            this.decodedBytes = audioSession.getMusic().durationToBytes((positionUs - leadInUs) / 1000);
            currentDecoder.seek(this.decodedBytes);
            this.playedMs = 0;
            this.windowMs = 0;
            this.windowPos = 0;
        } else {
            this.decodedBytes = 0;
            currentDecoder.seek(this.decodedBytes);
            this.playedMs = 0;
            this.windowMs = (int) (-(positionUs - leadInUs) / 1000);
            this.windowPos = 0;
        }
        // Chunks buffered before the seek are discarded, so the next nextFrame starts at the new
        // position.
        frameBuffer.reset();
	}
	
	public long getPlayheadMs() {
		// Decoded position minus the silent window. After seek(1000000, 4000000), decodedBytes is
		// 0 and windowMs is 3000, which gives -3000 ms.
		return audioSession.getMusic().bytesToDuration(decodedBytes) - windowMs;
	}
}
