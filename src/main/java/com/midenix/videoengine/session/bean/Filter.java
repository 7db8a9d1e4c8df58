/*
 * Names the two mask bitmaps that MaskRenderer can draw an image through.
 */
package com.midenix.videoengine.session.bean;

public enum Filter {
    mask010, mask101
}
