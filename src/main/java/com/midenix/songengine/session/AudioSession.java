/*
 * Holds the settings and state of one recording session: track descriptions (accompaniment,
 * origin, voice and output sound), delay-calibration data, file paths, write position and flags.
 * The Music, Voice, Sound and DelayDebugBean objects are created lazily on first get, so their
 * getters never return null. Pitch, reverb preset and the two volumes are not only stored here but
 * pushed at once into the shared AudioProcessorParams singleton, through EqPresets or
 * updateParams. Because of that, calling a setter changes the processing settings that every user
 * of that singleton sees.
 */
package com.midenix.songengine.session;

import com.midenix.songengine.preset.EqPresets;
import com.midenix.songengine.processor.params.AudioProcessorParams;
import com.midenix.songengine.session.bean.DelayDebugBean;
import com.midenix.songengine.session.bean.Music;
import com.midenix.songengine.session.bean.Sound;
import com.midenix.songengine.session.bean.Voice;

import java.io.Serializable;
import java.util.HashMap;

public class AudioSession implements Serializable {

    private String recordType;

    //戏曲唱段
    private boolean operaArias = false;

    public String getWorkFilePath() {
        return workFilePath;
    }

    public void setWorkFilePath(String workFilePath) {
        this.workFilePath = workFilePath;
    }

    public Music getOrigin() {
        if (origin == null) origin = new Music();
        return origin;
    }

    public boolean isHasOrigin() {
        return hasOrigin;
    }

    public void setHasOrigin(boolean hasOrigin) {
        this.hasOrigin = hasOrigin;
    }

    /**
     * Reports playing only when the session has an origin track; with hasOrigin false this returns
     * false even if playOrigin was set true.
     */
    public boolean isPlayingOrigin() {
        if (!hasOrigin) {
            return false;
        }
        return playOrigin;
    }

    public void setPlayOrigin(boolean playOrigin) {
        this.playOrigin = playOrigin;
    }

    private int reverbIndex = 8;


    //变调
    private int soundTouchKey = 0;

    private Sound sound;
    private Music music;
    private Music origin;
    private Voice voice;
    private DelayDebugBean delayDebugBean;
    private String mixRawFilePath;
    private int outputLatency;
    private int userDelay = 0;
    private long recordDuration;
    private float voiceVolume = 0.8f;
    private float musicVolume = .8f;
    private String workFilePath;
    private boolean hasOrigin, playOrigin;

    private boolean isReverbEnable = false;

    private long writeCursor = 0;

    private boolean writeCursorDone = false;

    public long getWriteCursor() {
        return writeCursor;
    }

    public void setWriteCursor(long writeCursor) {
        this.writeCursor = writeCursor;
    }

    public void setReverbEnable(boolean isReverbEnable) {
        this.isReverbEnable = isReverbEnable;
    }

    /**
     * Returns the process-wide singleton on each call rather than a field, so these settings are
     * not carried along when the session is serialized.
     */
    public AudioProcessorParams getSettings() {
        return AudioProcessorParams.getInstance();
    }

    public long getRecordDuration() {
        return recordDuration;
    }

    public void setRecordDuration(long recordDuration) {
        this.recordDuration = recordDuration;
    }

    public boolean isOperaArias() {
        return operaArias;
    }

    public void setOperaArias(boolean operaArias) {
        this.operaArias = operaArias;
    }


    /**
     * Stores the key and immediately applies it as the pitch shift on the shared processor
     * parameters.
     */
    public void setSoundTouchKey(int soundTouchKey) {
        this.soundTouchKey = soundTouchKey;
        EqPresets.setPitch(AudioProcessorParams.getInstance(), soundTouchKey);
    }

    public int getReverbIndex() {
        return reverbIndex;
    }

    /**
     * The index is always stored, but the preset is applied only if setReverbEnable(true) was
     * called first; enabling reverb afterwards does not apply the stored index by itself.
     */
    public void setReverbIndex(int reverbIndex) {
        this.reverbIndex = reverbIndex;
        if (isReverbEnable) {
            EqPresets.applyEqPreset(AudioProcessorParams.getInstance(), reverbIndex);
        }
    }

    public Sound getSound() {
        if (sound == null) {
            sound = new Sound();
        }
        return sound;
    }

    public Music getMusic() {
        if (music == null) {
            music = new Music();
        }
        return music;
    }

    public Voice getVoice() {
        if (voice == null) {
            voice = new Voice();
        }
        return voice;
    }

    public int getOutputLatency() {
        return outputLatency;
    }

    public void setOutputLatency(int outputLatency) {
        this.outputLatency = outputLatency;
    }

    public int getUserDelay() {
        return userDelay;
    }

    public void setUserDelay(int userDelay) {
        this.userDelay = userDelay;
    }

    /**
     * Sends the volume straight to the shared parameters as a one-element float array under map
     * key 0, tagged with parameter id 19.
     */
    public void setVoiceVolume(float voiceVolume) {
        HashMap<Integer, Object> volumeParams = new HashMap<Integer, Object>();
        volumeParams.put(0, new float[]{voiceVolume});
        AudioProcessorParams.getInstance().updateParams(19, volumeParams);
    }

    /**
     * Same path as setVoiceVolume, but under parameter id 17.
     */
    public void setMusicVolume(float musicVolume) {
        HashMap<Integer, Object> volumeParams = new HashMap<Integer, Object>();
        volumeParams.put(0, new float[]{musicVolume});
        AudioProcessorParams.getInstance().updateParams(17, volumeParams);
    }

    public DelayDebugBean getDelayDebugBean() {
        if (delayDebugBean == null) {
            delayDebugBean = new DelayDebugBean();
        }
        return delayDebugBean;
    }

    public void setWriteCursorDone(boolean writeCursorDone){
        this.writeCursorDone = writeCursorDone;
    }

    public boolean isWriteCursorDone(){
        return writeCursorDone;
    }

    public void setRecordType(String recordType) {
        this.recordType = recordType;
    }

    public String getRecordType() {
        return recordType;
    }
}
