/*
 * StaggeredGridLayoutManager that, in both constructors, also creates its own
 * SnappySmoothScroller.PositionCache with both positions at -1.
 */
package com.dalvotix.songengine.snappysmoothscroller;

import android.content.Context;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;

public class SnappyStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

  private SnappySmoothScroller.PositionCache positionCache;

  /**
   * Takes no Context, unlike the grid and linear variants; the span count and orientation go
   * straight to the base class.
   */
  public SnappyStaggeredGridLayoutManager(int spanCount, int orientation) {
    super(spanCount, orientation);
    initPositionCache();
  }

  public SnappyStaggeredGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initPositionCache();
  }

  private void initPositionCache() {
    positionCache = new SnappySmoothScroller.PositionCache();
  }

}
