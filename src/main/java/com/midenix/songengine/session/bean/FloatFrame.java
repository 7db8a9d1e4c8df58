/*
 * Frame that carries audio samples as floats.
 */
package com.midenix.songengine.session.bean;

public class FloatFrame extends AbstractFrame {
    public float[] floatData;
}
