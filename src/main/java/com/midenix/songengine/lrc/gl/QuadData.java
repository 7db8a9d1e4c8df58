package com.midenix.songengine.lrc.gl;

/**
 * The full-screen quad as a triangle strip: left-top, left-bottom, right-top, right-bottom.
 * texCoords holds the texture coordinates (u, v per vertex) and positions the x, y, z of each
 * vertex in device coordinates.
 */
public class QuadData {

    public static final float[] texCoords = {
            0, 0,
            0, 1,
            1, 0,
            1, 1
    };

    public static final float[] positions = {
            -1, 1, 0,
            -1, -1, 0,
            1, 1, 0,
            1, -1, 0
    };
}
