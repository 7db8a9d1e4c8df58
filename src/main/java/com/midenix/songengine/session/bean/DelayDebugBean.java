/*
 * Gathers timestamps from the voice and music paths and turns them into a total delay. It adds a
 * fixed 50 offset and a user delay that is kept between sessions in PreferenceStore.
 */
package com.midenix.songengine.session.bean;

import android.content.Context;
import android.os.Build;

import com.midenix.songengine.utils.LogUtils;
import com.midenix.songengine.utils.PreferenceStore;

import java.io.Serializable;

public class DelayDebugBean implements Serializable {

    private long voiceStartTime,musicStartTime, voiceFirstFrameTime;
    private int voiceBufferTime;


    private int fixedOffsetMs = 50;


    private int savedUserDelay = 0;

    public void setVoiceStartTime(long voiceStartTime){
        this.voiceStartTime = voiceStartTime;
    }
    public void setMusicStartTime(long musicStartTime) {
        this.musicStartTime = musicStartTime;
    }

    /**
     * Example: musicStartTime 1000, voiceFirstFrameTime 1120, voiceBufferTime 40 gives 1000 - 1080
     * = -80.
     */
    public int getRealDelay() {
        return (int)(musicStartTime - (voiceFirstFrameTime - voiceBufferTime));
    }

    /**
     * Both timestamps start at 0, so this stays false until both setters have been called with
     * positive values.
     */
    public boolean isTimingReady(){
        return (musicStartTime > 0 && voiceFirstFrameTime > 0);
    }

    /**
     * Example: userDelay 20, inputLatency 30, fixed 50, realDelay -80, savedUserDelay 100 gives a
     * total of 120. The logs appear only when the log level is Info or higher.
     */
    public int computeTotalDelay(int userDelay,int inputLatency){
        int realDelay = getRealDelay();
        int totalDelay = userDelay + inputLatency + fixedOffsetMs + realDelay + savedUserDelay;
        LogUtils.info("DelayDebugBean", "model: " + Build.MODEL + ", MANUFACTURER: " + Build.MANUFACTURER +
                ", VERSION_RELEASE: " + Build.VERSION.RELEASE + ", rd: " + realDelay + ", ud: " + userDelay +
                ", sud: " + savedUserDelay + ", o: " + inputLatency + ", d: " + totalDelay);
        LogUtils.info("DelayDebugBean", "voiceFirstFrameTime: " + (voiceFirstFrameTime - voiceStartTime));
        LogUtils.info("DelayDebugBean", "voiceBufferTime: " + voiceBufferTime);
        return totalDelay;
    }

    /**
     * Saves the new adjustment added on top of the loaded one, so adjustments build up from
     * session to session; the value is not clamped here.
     */
    public void saveUserDelay(Context context, int userDelay) {
        new PreferenceStore(context).putInt(PreferenceStore.lastUserDelayKey, userDelay + savedUserDelay);
    }

    /**
     * A missing key reads as 0. The stored sum is clamped to the range -500 to 500 each time it is
     * loaded.
     */
    public int loadUserDelay(Context context) {
        savedUserDelay = new PreferenceStore(context).getInt(
                PreferenceStore.lastUserDelayKey);
        if (savedUserDelay > 500) savedUserDelay = 500;
        if (savedUserDelay < -500) savedUserDelay = -500;
        return savedUserDelay;
    }

    public void  setVoiceFirstFrameTime(long voiceFirstFrameTime){
        this.voiceFirstFrameTime = voiceFirstFrameTime;
    }
    public void  setVoiceBufferTime(int voiceBufferTime){
        this.voiceBufferTime = voiceBufferTime;
    }
}
