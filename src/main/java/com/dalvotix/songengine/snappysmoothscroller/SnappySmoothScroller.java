/*
 * Smooth scroller for RecyclerView that lets a SnapType decide where the target view lands, clamps
 * START, END and CENTER snaps against the first and last items, and can set its own speed for long
 * jumps. While the target is off screen, the first seek step estimates the distance from the
 * average child size. Once the target is laid out, onTargetFound gets the shift from
 * calculateDx/DyToMakeVisible, which go through calculateDtToFit and then the clamp helpers.
 */
package com.dalvotix.songengine.snappysmoothscroller;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearSmoothScroller;
import android.view.View;
import android.view.animation.Interpolator;

public class SnappySmoothScroller extends LinearSmoothScroller {

  /**
   * A caller-supplied direction toward a position; when set, it overrides the layout manager's own
   * vector.
   */
  public interface ScrollVectorProvider {

    PointF computeScrollVector(int targetPosition);

  }

  /**
   * Sentinel for "no custom speed"; calculateTimeForScrolling tests for it by reference.
   */
  private static final ScrollSpeed zeroSpeed = new ScrollSpeed(0,0);

  /**
   * Total milliseconds for a long jump; it becomes the millis of the derived ScrollSpeed.
   */
  private int baseDuration;

  private int duration;
  private Interpolator interpolator;
  /**
   * Null keeps the base alignment and skips all edge clamping.
   */
  private SnapType snapType;
  /**
   * Insets in pixels; positive values keep the view that far inside the box for START, END and
   * VISIBLE.
   */
  private int startOffset;
  private int endOffset;
  private ScrollVectorProvider vectorProvider;
  private ScrollSpeed scrollSpeed;

  public SnappySmoothScroller(Context context) {
    super(context);
  }


  @Override
  protected void onTargetFound(final View targetView, RecyclerView.State state,  RecyclerView.SmoothScroller.Action action) {
    // The calculate methods return how far the view moves, but the action needs the content
    // scroll, hence the negation.
    int dx = -calculateDxToMakeVisible(targetView, getHorizontalSnapPreference());
    int dy = -calculateDyToMakeVisible(targetView, getVerticalSnapPreference());
    action.update(dx, dy, duration, interpolator);
  }

  @Override
  protected void onSeekTargetStep(int dx, int dy, RecyclerView.State state,  RecyclerView.SmoothScroller.Action action) {
    // Only the first step computes a speed, since computeSpeed always leaves scrollSpeed non-null.
    if (scrollSpeed == null) computeSpeed();
    super.onSeekTargetStep(dx, dy, state, action);
  }

  // Derives a scroll speed from the average child size when the target is far away
  private void computeSpeed() {
    RecyclerView.LayoutManager l = getLayoutManager();
    if (l != null && l.getChildCount() > 0 && l.getItemCount() > 0 && (l.canScrollHorizontally() || l.canScrollVertically())) {
      int pos = l.getPosition(l.getChildAt(0));
      int viewCount = l.getChildCount();
      int totalWidth = 0;
      int totalHeight = 0;
      for (int i=0; i<viewCount; i++) {
        View view = l.getChildAt(i);
        totalWidth += view.getWidth();
        totalHeight += view.getHeight();
      }
      int x = 0;
      int y = 0;
      if (l.canScrollHorizontally()) {
        int viewWidth = totalWidth/viewCount;
        // Positions still to go times the average width: a first child at 0, a target of 200 and
        // an average of 100 px give 20000. The vertical axis below works the same way.
        x = Math.abs((pos - getTargetPosition()) * viewWidth);
      }
      if (l.canScrollVertically()) {
        int viewHeight = totalHeight/viewCount;
        y = Math.abs((pos - getTargetPosition()) * viewHeight);
      }
      int dist = (int)Math.sqrt(((long)x*x)+((long)y*y));
      // Only jumps over 10000 px get their own speed; a jump of 20000 px then takes about
      // baseDuration in total.
      if (dist > 10000) {
        scrollSpeed = new ScrollSpeed(dist, baseDuration);
      }
    }
    if (scrollSpeed == null) {
      scrollSpeed = zeroSpeed;
    }
  }

  @Override
  public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
    if (snapType == null) return super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, snapPreference);
    switch (snapType) {
      case START:
        // boxStart 0, viewStart 300 and startOffset 20 give -280, leaving the view's start at 20.
        return (boxStart - viewStart)+startOffset;
      case END:
        return (boxEnd - viewEnd)-endOffset;
      case CENTER:
        // A box from 0 to 1000 and a view from 300 to 500 give 400 - 300 = 100, moving the view to
        // 400 to 600.
        return (((boxEnd-boxStart) - (viewEnd - viewStart))/2) - viewStart + boxStart;
      case VISIBLE:
        // Moves only as far as needed: a view starting at -50, in a box from 0 with no offset,
        // gets 50.
        int startDistance = (boxStart - viewStart)+startOffset;
        if (startDistance > 0) {
          return startDistance;
        }
        int endDistance = (boxEnd - viewEnd)-endOffset;
        if (endDistance < 0) {
          return endDistance;
        }
        return 0;
    }
    return super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, snapPreference);
  }

  @Override
  public int calculateDxToMakeVisible(View targetView, int snapPreference) {
    int result = super.calculateDxToMakeVisible(targetView, snapPreference);
    if (result == 0 || snapType == null) return result;
    switch (snapType) {
      case START:
        // Snapping a near-end item to the start could drag the last item off the right padding;
        // the clamp caps that shift.
        result = clampToRightEdge(result);
        break;
      case END:
        result = clampToLeftEdge(result);
        break;
      case CENTER:
        if (result > 0) {
          result = clampToLeftEdge(result);
        } else {
          result = clampToRightEdge(result);
        }
        break;
    }
    return result;
  }

  @Override
  public int calculateDyToMakeVisible(View targetView, int snapPreference) {
    int result = super.calculateDyToMakeVisible(targetView, snapPreference);
    if (result == 0 || snapType == null) return result;
    switch (snapType) {
      case START:
        result = clampToBottomEdge(result);
        break;
      case END:
        result = clampToTopEdge(result);
        break;
      case CENTER:
        if (result > 0) {
          result = clampToTopEdge(result);
        } else {
          result = clampToBottomEdge(result);
        }
        break;
    }
    return result;
  }

  /**
   * Returns 0 when getLayoutManager() is null or canScrollHorizontally() is false. With lastPaddingEnd 1000 and the last child's end
   * plus margin at 1040, the limit is -40, so -100 becomes -40.
   */
  private int clampToRightEdge(int result) {
    RecyclerView.LayoutManager l = getLayoutManager();
    if (l == null) return 0;
    if (l.canScrollHorizontally()) {
      View lastChild = l.getChildAt(l.getChildCount() - 1);
      if (l.getPosition(lastChild) == l.getItemCount() -1) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)lastChild.getLayoutParams();
        int lastPaddingEnd = l.getWidth() - l.getPaddingRight();
        int lastScrollToX = l.getDecoratedRight(lastChild) + params.rightMargin;
        int lastMaxScrollX = lastPaddingEnd - lastScrollToX;
        if (result < lastMaxScrollX) {
          result = lastMaxScrollX;
        }
      }
    } else {
      return 0;
    }
    return result;
  }

  /**
   * When position 0 is laid out, caps a positive shift so the first child's margin edge stops at
   * the left padding: paddingLeft 16 and an edge at -30 give a limit of 46, so 120 becomes 46.
   * Like clampToRightEdge, it returns 0 without horizontal scrolling.
   */
  private int clampToLeftEdge(int result) {
    RecyclerView.LayoutManager l = getLayoutManager();
    if (l == null) return 0;
    if (l.canScrollHorizontally()) {
      View firstChild = l.getChildAt(0);
      if (l.getPosition(firstChild) == 0) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)firstChild.getLayoutParams();
        int firstPaddingStart = l.getPaddingLeft();
        int firstScrollToX = l.getDecoratedLeft(firstChild) - params.leftMargin;
        int firstMinScrollX = firstPaddingStart - firstScrollToX;
        if (result > firstMinScrollX) {
          result = firstMinScrollX;
        }
      }
    } else {
      return 0;
    }
    return result;
  }

  /**
   * Vertical form of clampToRightEdge: the limit is the height minus the bottom padding minus the
   * last child's decorated bottom plus its margin.
   */
  private int clampToBottomEdge(int result) {
    RecyclerView.LayoutManager l = getLayoutManager();
    if (l == null) return 0;
    if (l.canScrollVertically()) {
      View lastChild = l.getChildAt(l.getChildCount() - 1);
      if (l.getPosition(lastChild) == l.getItemCount() -1) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)lastChild.getLayoutParams();
        int lastPaddingBottom = l.getHeight() - l.getPaddingBottom();
        int lastScrollToY = l.getDecoratedBottom(lastChild) + params.bottomMargin;
        int lastMaxScrollY = lastPaddingBottom - lastScrollToY;
        if (result < lastMaxScrollY) {
          result = lastMaxScrollY;
        }
      }
    } else {
      return 0;
    }
    return result;
  }

  /**
   * Vertical form of clampToLeftEdge: paddingTop 0 and a first child's top minus margin at -60
   * give 60, so 200 becomes 60.
   */
  private int clampToTopEdge(int result) {
    RecyclerView.LayoutManager l = getLayoutManager();
    if (l == null) return 0;
    if (l.canScrollVertically()) {
      View firstChild = l.getChildAt(0);
      if (l.getPosition(firstChild) == 0) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)firstChild.getLayoutParams();
        int firstPaddingTop = l.getPaddingTop();
        int firstScrollToY = l.getDecoratedTop(firstChild) - params.topMargin;
        int firstMinScrollY = firstPaddingTop - firstScrollToY;
        if (result > firstMinScrollY) {
          result = firstMinScrollY;
        }
      }
    } else {
      return 0;
    }
    return result;
  }

  @Override
  public PointF computeScrollVectorForPosition(int targetPosition) {
    // Falls back to the layout manager's vector when it provides one; null means no direction is
    // known.
    if (vectorProvider != null) return vectorProvider.computeScrollVector(targetPosition);
    RecyclerView.LayoutManager l = getLayoutManager();
    if (l instanceof RecyclerView.SmoothScroller.ScrollVectorProvider) {
      return ((RecyclerView.SmoothScroller.ScrollVectorProvider) l).computeScrollVectorForPosition(targetPosition);
    }
    return null;
  }

  @Override
  protected int calculateTimeForScrolling(int dx) {
    if (scrollSpeed == null || scrollSpeed == zeroSpeed) {
      return super.calculateTimeForScrolling(dx);
    }
    // Float division keeps the fraction: at 20000 px per 500 ms, a dx of 1000 gives 0.05, so 25
    // ms.
    float ratio = dx / scrollSpeed.pixels;
    int duration = (int)(scrollSpeed.millis * ratio);
    // A result truncated to 0, as for a few pixels, uses the base timing.
    return duration > 0 ? duration : super.calculateTimeForScrolling(dx);
  }

  public static class PositionCache {
    private int firstPosition = -1;
    private int lastPosition = -1;
  }

  /**
   * A rate, given as the pixels covered in millis milliseconds.
   */
  private static class ScrollSpeed {

    public final float pixels;
    public final float millis;

    private ScrollSpeed(float pixels, float millis) {
      this.pixels = pixels;
      this.millis = millis;
    }
  }


}
