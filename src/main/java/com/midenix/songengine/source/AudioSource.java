package com.midenix.songengine.source;

import com.midenix.songengine.session.bean.ByteFrame;

/**
 * A source hands out audio one frame at a time. Callers open it first, call nextFrame until it
 * returns null, then close it.
 */
public interface AudioSource {

    //获取下一帧
    ByteFrame nextFrame();

    //关闭读取
    void close();

    /**
     * 定位到指定字节偏移量
     *
     * @param byteOffset 字节偏移量
     */
    void seek(long byteOffset);

    /**
     * offset byte to time millis
     * 偏移量转时间
     *
     * @param byteOffset 字节偏移量
     * @return 时间（毫秒）
     */
    long toTime(long byteOffset);

    /**
     * time millis to offset byte
     * 时间转偏移量
     *
     * @param millis 时间（毫秒）
     * @return 字节偏移量
     */
    long toByteOffset(long millis);

    /**
     * 打开音频资源读取
     *
     * @param resource 资源路径
     * @return true表示打开成功，false表示打开失败
     */
    boolean open(String resource);

}
