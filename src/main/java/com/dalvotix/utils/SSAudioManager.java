/*
 * Requests music audio focus through one shared AudioManager: initAudioManager fetches the service
 * and builds the focus listener only once each, and requestAudioFocus runs that setup before every
 * request. On permanent focus loss the listener sends a pause broadcast through
 * IjkMediaServiceHelper.
 */
package com.dalvotix.utils;

import android.content.Context;
import android.media.AudioManager;

import com.dalvotix.view.player.IjkMediaServiceHelper;

public enum SSAudioManager {
    INS;
    private AudioManager mAudioMgr = null;
    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener = null;

    public void initAudioManager(final Context context){
        if (mAudioMgr == null) {
            mAudioMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }

        if (mAudioMgr != null && mAudioFocusChangeListener == null) {
            // The listener keeps the context of the call that created it, and later contexts are
            // never used for the broadcast.
            mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                        IjkMediaServiceHelper.INS.sendPauseBroadcast(context);
                    }
                }
            };
        }
    }

    public void requestAudioFocus(Context context) {
        initAudioManager(context);
        mAudioMgr.requestAudioFocus(mAudioFocusChangeListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }
}
