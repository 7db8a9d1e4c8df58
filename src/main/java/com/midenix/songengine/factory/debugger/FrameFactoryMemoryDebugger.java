/*
 * Collects buffer request statistics per caller when enabled, keyed by the ordinal of a USER
 * constant, and logs them on flush. getInstance lazily creates one shared instance. The static
 * enabled flag is checked by every record and flush call, so nothing is gathered or logged while
 * it is false. recordOld and recordNew create a RequestStats slot on first use and add to it.
 * flush dumps each filled slot and drops it, so the next period starts from zero.
 */
package com.midenix.songengine.factory.debugger;

public class FrameFactoryMemoryDebugger {

    public enum USER {
        PcmConvert_MediaCodecAudioDecoder,
        SmartAudioDecoder,
        SmartAudioDecoder_PcmDecoder,
        SmartAudioDecoder_MediaCodecAudioDecoder_music,
        SmartAudioDecoder_MediaCodecAudioDecoder_origin,
        SmartAudioDecoder_OperaAudioDecoder,
        RecordRunnable,
        DecodeAndPcmReadRunnable_OperaAudioDecoder,
        DecodeAndPcmReadRunnable_PcmAudioDecoder_music,
        DecodeAndPcmReadRunnable_PcmAudioDecoder_voice,
        DoubleByteBufferHandler,
        EncodeRunnable,
        MixRunnable,
        PreProcessRunnable_music,
        PreProcessRunnable_voice,
        PreProcessRunnable_reverb,
        PreProcessRunnable_echo,
        ReverbRunnable_reverb,
        ReverbRunnable_echo,
    }

    private static FrameFactoryMemoryDebugger instance;
    private static boolean enabled = false;
    /**
     * One slot per USER constant, indexed by ordinal; a user value outside 0 to values().length-1
     * throws ArrayIndexOutOfBoundsException.
     */
    private RequestStats[] stats = new RequestStats[USER.values().length];

    private FrameFactoryMemoryDebugger() {
    }

    public static synchronized FrameFactoryMemoryDebugger getInstance() {
        if (instance == null) {
            instance = new FrameFactoryMemoryDebugger();
        }
        return instance;
    }

    public static void setEnabled(boolean enabled) {
        FrameFactoryMemoryDebugger.enabled = enabled;
    }

    public void recordOld(int user, int size, int capacity) {
        if (enabled) {
            statsFor(user).recordOld(size, capacity);
        }
    }

    /**
     * The slot is created on first use, so flush only reports users that recorded something since
     * the previous flush.
     */
    private RequestStats statsFor(int user) {
        RequestStats s = stats[user];
        if (s == null) {
            s = new RequestStats(user);
            stats[user] = s;
        }
        return s;
    }

    public void recordNew(int user, int size, int capacity) {
        if (enabled) {
            statsFor(user).recordNew(size, capacity);
        }
    }

    public void flush() {
        if (enabled) {
            for (int i = 0; i < stats.length; i++) {
                if (stats[i] != null) {
                    stats[i].dumpAndClear();
                    // dumpAndClear empties only the histograms, so dropping the object here is
                    // what resets the summed totals for the next period.
                    stats[i] = null;
                }
            }
        }
    }
}
