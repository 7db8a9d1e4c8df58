/*
 * Frame that carries 16-bit PCM audio as raw bytes.
 */
package com.midenix.songengine.session.bean;

public class ByteFrame extends AbstractFrame {
    public byte[] pcmData;
}
