/*
 * One quad drawn in a frame; items are pooled by SlideDrawImageFactory and drawn by SlideRenderer.
 */
package com.midenix.videoengine.session.bean;

public class SlideDrawItem {

    public SlideImage image;
    public float scale = 1;
    public int textureIndex;
    public float[] vertices = new float[12];
    public Filter filter;
}
