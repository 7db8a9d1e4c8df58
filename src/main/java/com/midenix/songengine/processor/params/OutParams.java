package com.midenix.songengine.processor.params;

/**
 * <pre>
 *     desc  : AudioOutProcessor 特效参数
 * </pre>
 */
public class OutParams extends AudioParams {
}
