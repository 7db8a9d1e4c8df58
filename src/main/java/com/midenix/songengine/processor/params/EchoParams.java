package com.midenix.songengine.processor.params;

/**
 * <pre>
 *     desc  : AudioEchoProcessor 特效参数
 * </pre>
 */
public class EchoParams extends AudioParams {
}
