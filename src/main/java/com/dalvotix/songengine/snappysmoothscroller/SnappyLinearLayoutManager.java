/*
 * LinearLayoutManager that, in each of its three constructors, also creates a private
 * SnappySmoothScroller.PositionCache with both positions at -1.
 */
package com.dalvotix.songengine.snappysmoothscroller;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;

public class SnappyLinearLayoutManager extends LinearLayoutManager {

  private SnappySmoothScroller.PositionCache positionCache;

  public SnappyLinearLayoutManager(Context context) {
    super(context);
    initPositionCache();
  }

  public SnappyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
    super(context, orientation, reverseLayout);
    initPositionCache();
  }

  public SnappyLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initPositionCache();
  }

  /**
   * Called after super, so any instance, however it is built, holds a cache of its own rather than
   * a shared one.
   */
  private void initPositionCache() {
    positionCache = new SnappySmoothScroller.PositionCache();
  }

}
