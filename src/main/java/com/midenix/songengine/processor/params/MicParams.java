package com.midenix.songengine.processor.params;

/**
 * <pre>
 *     desc  : AudioMicProcessor 特效参数
 * </pre>
 */
public class MicParams extends AudioParams {
}
