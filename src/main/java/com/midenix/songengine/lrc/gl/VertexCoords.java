package com.midenix.songengine.lrc.gl;

/**
 * Vertex positions (x, y, z per vertex) for the draw items of a slide.
 */
public class VertexCoords {

    /**
     * The whole viewport, in the vertex order of QuadData.
     */
    public static final float[] defaultQuad = QuadData.positions;
}
