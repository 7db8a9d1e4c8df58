package com.midenix.songengine.processor.params;

/**
 * <pre>
 *     desc  : AudioVolMixProcessor 特效参数
 * </pre>
 */
public class VolMixParams extends AudioParams {
}
