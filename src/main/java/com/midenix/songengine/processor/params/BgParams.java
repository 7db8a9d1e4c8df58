package com.midenix.songengine.processor.params;

/**
 * <pre>
 *     desc  : AudioBgProcessor特效参数
 * </pre>
 */
public class BgParams extends AudioParams {
}
