/*
 * Reads the music and voice sources in lockstep and feeds raw frame pairs into the two
 * preprocessing queues. It loops until status turns idle or stop, or until either source runs dry.
 * The voice source is kept ahead of the music position by an offset derived from the user delay
 * and the output latency. That offset is rechecked on every play iteration, and seek requests move
 * both sources. Whatever the exit, one terminal frame goes into both queues and both sources are
 * closed.
 */
package com.midenix.songengine.presenter.process;

import com.midenix.songengine.factory.debugger.FrameFactoryMemoryDebugger.USER;
import com.midenix.songengine.presenter.queue.MixQueues;
import com.midenix.songengine.session.AudioSession;
import com.midenix.songengine.session.DecodeSession.Status;
import com.midenix.songengine.session.bean.AbstractFrame.Type;
import com.midenix.songengine.session.bean.ByteFrame;
import com.midenix.songengine.source.TimedAudioSource;
import com.midenix.songengine.file.FileAudioSource;
import com.midenix.songengine.silence.SilenceSource;

import java.io.IOException;

public class DecodeRunnable implements Runnable {
    private final String tag = DecodeRunnable.class.getSimpleName();
    private AudioSession session;
    private MixQueues state;
    private TimedAudioSource musicDecoder;
    private TimedAudioSource voiceDecoder;
    /**
     * Music read size in bytes, multiplied by scale: 4096 for playback (scale 1) and 32768 for
     * encoding (scale 8).
     */
    private int bufferSize = 4096;
    private boolean endOfStream = false;
    private boolean running = true;
    /**
     * The user delay that frameOffset was last computed from; a different session value triggers
     * realignment.
     */
    private int lastUserDelay;
    /**
     * Voice lead over the music position, rounded down to a multiple of 10.
     */
    private int frameOffset;

    public DecodeRunnable(AudioSession session, MixQueues state, int scale) {
        this.session = session;
        this.state = state;
        this.bufferSize *= scale;
    }

    @Override
    public void run() {
        // On failure no decode loop runs and no marker is sent; whichever sources opened are
        // closed and status returns to idle.
        if (prepareDecoders(session, state)) {
            if (state.callback != null) {
                state.callback.onDuration(session.getRecordDuration());
            }
            decodeLoop(session, state);
        } else {
            releaseDecoders();
            state.status = Status.idle;
        }
    }

    private boolean prepareDecoders(AudioSession session, MixQueues state) {
        // In opera arias mode music comes from a SilenceSource, and the voice read size is half
        // that source's frame size. Otherwise the voice reads half the music buffer, e.g. 2048
        // against 4096 bytes.
        if (session.isOperaArias()) {
            musicDecoder = new SilenceSource(session.getMusic(), bufferSize, USER.DecodeAndPcmReadRunnable_OperaAudioDecoder.ordinal());
            int musicToVoiceByteRatio = 2;
            voiceDecoder = new FileAudioSource(session.getVoice(), ((SilenceSource) musicDecoder).getFrameBytes() / musicToVoiceByteRatio,
                    USER.DecodeAndPcmReadRunnable_PcmAudioDecoder_voice.ordinal());
        } else {
            musicDecoder = new FileAudioSource(session.getMusic(), bufferSize,
                    USER.DecodeAndPcmReadRunnable_PcmAudioDecoder_music.ordinal());
            voiceDecoder = new FileAudioSource(session.getVoice(), bufferSize / 2,
                    USER.DecodeAndPcmReadRunnable_PcmAudioDecoder_voice.ordinal());
            ((FileAudioSource) voiceDecoder).setStopAtEof(false);
        }

        // Music is capped at the record duration, so the music source running out is the normal
        // end and yields a complete marker.
        musicDecoder.setEndTime(session.getRecordDuration());
        if (!musicDecoder.open(session.getMusic().getRawPath())) {
            return false;
        }
        if (!voiceDecoder.open(session.getVoice().getRawPath())) {
            return false;
        }

        try {
            updateOffset(session, state);
            voiceDecoder.setStartTime(frameOffset);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void updateOffset(AudioSession session, MixQueues state) throws IOException {
        lastUserDelay = session.getUserDelay();
        frameOffset = session.getDelayDebugBean().computeTotalDelay(lastUserDelay, session.getOutputLatency());
        int frameLength = 10;
        // Integer division truncates toward zero, e.g. 237 becomes 230 and -237 becomes -230.
        frameOffset = (frameOffset / frameLength) * frameLength;
    }

    private void decodeLoop(AudioSession session, MixQueues state) {
        ByteFrame frame;
        try {
            while (running) {
                // Status is read again on each pass, so pause, seek and stop take effect between
                // frame pairs.
                switch (state.status) {
                    case idle:
                    case stop:
                        running = false;
                        break;
                    case play:
                        seekIfChanged(session, state);
                        // music stream
                        ByteFrame musicFrame = musicDecoder.nextFrame();
                        // If either source returns null, the loop ends with endOfStream set, and
                        // finally then sends complete instead of stop.
                        if (musicFrame == null) {
                            running = false;
                            endOfStream = true;
                            break;
                        }
                        musicFrame.timestamp = musicDecoder.getPosition();
                        // voice stream
                        ByteFrame voiceFrame = voiceDecoder.nextFrame();
                        if (voiceFrame == null) {
                            running = false;
                            endOfStream = true;
                            break;
                        }
                        // Music is queued before voice, so both queues always hold the same number
                        // of frames for downstream pairing.
                        state.preprocMusicQueue.put(musicFrame);
                        state.preprocVoiceQueue.put(voiceFrame);
                        break;
                    // Music starts at the requested position and voice at position plus
                    // frameOffset, keeping their alignment across the jump.
                    case toSeek:
                        musicDecoder.setStartTime(state.position);
                        voiceDecoder.setStartTime(frameOffset + state.position);
                        state.status = Status.play;
                        break;
                    // While paused, the thread polls every 10 ms; an interrupt is only logged and
                    // polling continues.
                    case pause:
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The same marker object goes into both queues, voice first.
            frame = new ByteFrame();
            frame.type = endOfStream ? Type.complete : Type.stop;
            state.preprocVoiceQueue.put(frame);
            state.preprocMusicQueue.put(frame);
            releaseDecoders();
        }
    }

    /**
     * After a delay change, voice is moved to the new offset plus the current music position, e.g.
     * offset 230 at music position 5000 gives 5230.
     */
    private void seekIfChanged(AudioSession session, MixQueues state) throws IOException {
        if (lastUserDelay == session.getUserDelay()) {
            return;
        }
        updateOffset(session, state);
        voiceDecoder.setStartTime(frameOffset + musicDecoder.getPosition());
    }

    private void releaseDecoders() {
        if (musicDecoder != null) {
            musicDecoder.close();
        }
        if (voiceDecoder != null) {
            voiceDecoder.close();
        }
    }
}
