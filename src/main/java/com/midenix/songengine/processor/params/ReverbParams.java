package com.midenix.songengine.processor.params;

/**
 * <pre>
 *     desc  : AudioReverbProcessor 特效参数
 * </pre>
 */
public class ReverbParams extends AudioParams {
}
