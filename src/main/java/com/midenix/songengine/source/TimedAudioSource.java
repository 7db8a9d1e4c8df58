package com.midenix.songengine.source;

/**
 * Adds a start and end window given in milliseconds, and reports the read position in
 * milliseconds.
 */
public interface TimedAudioSource extends AudioSource {

    /**
     * 设置结束时间
     *
     * @param endTimeInMillis 结束时间
     */
    void setEndTime(long endTimeInMillis);

    /**
     * 设置起始时间
     *
     * @param startTimeInMillis 起始时间
     */
    void setStartTime(long startTimeInMillis);

    /**
     * 获取当前读取位置
     *
     * @return 当前读取位置
     */
    long getPosition();

}
