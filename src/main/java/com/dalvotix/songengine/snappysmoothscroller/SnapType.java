/*
 * Where SnappySmoothScroller aligns the target view inside the visible area.
 */
package com.dalvotix.songengine.snappysmoothscroller;

public enum SnapType {
    START,
    END,
    CENTER,
    VISIBLE
}
