/*
 * GridLayoutManager whose constructors also give each instance its own
 * SnappySmoothScroller.PositionCache, created with both positions at -1.
 */
package com.dalvotix.songengine.snappysmoothscroller;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;

public class SnappyGridLayoutManager extends GridLayoutManager {

  private SnappySmoothScroller.PositionCache positionCache;

  public SnappyGridLayoutManager(Context context, int spanCount) {
    super(context, spanCount);
    initPositionCache();
  }

  public SnappyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
    super(context, spanCount, orientation, reverseLayout);
    initPositionCache();
  }

  public SnappyGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initPositionCache();
  }

  /**
   * Runs after super in every constructor, so the cache exists before any other call on the
   * manager, and no two managers share one.
   */
  private void initPositionCache() {
    positionCache = new SnappySmoothScroller.PositionCache();
  }

}
