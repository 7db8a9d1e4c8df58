/*
 * Horizontal scroll view whose single child can be dragged past either scroll edge and springs
 * back. While at an edge, move events shift the child's layout by part of the finger travel,
 * recording its resting bounds once; a rightward pull whose left edge passes half the view width
 * fires the listener once and resets. Up or cancel restores the bounds with a short slide, and
 * normal scrolling still runs through the superclass.
 */
package com.dalvotix.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;

public class BounceHorizontalScrollView extends HorizontalScrollView {
    private View content;
    private Rect originalBounds = new Rect();
    private boolean firstMove = true;
    private int lastX;

    public BounceHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        if (getChildCount() > 0) {
            // Only the first child is tracked; with no children the bounce handling is skipped.
            content = getChildAt(0);
        }
        super.onFinishInflate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (content != null) {
            handleTouch(ev);
        }
        return super.onTouchEvent(ev);
    }

    private boolean callbackFired;

    private void handleTouch(MotionEvent ev) {
        int action = ev.getAction();
        int x = (int) ev.getX();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                break;
            case MotionEvent.ACTION_MOVE: {
                int deltaX = x - lastX;
                if (firstMove) {
                    firstMove = false;
                    // The first move after a reset is forced to zero, so a stale lastX from an
                    // earlier gesture can't jump the content.
                    deltaX = 0;
                }
                lastX = x;

                if (isAtScrollEdge()) {
                    // An empty rectangle means the content is at rest; bounds are captured only on
                    // the first displaced move so later moves don't overwrite them.
                    if (originalBounds.isEmpty()) {
                        originalBounds.set(content.getLeft(), content.getTop(), content.getRight(), content.getBottom());
                    }
                    // the content follows two thirds of the finger movement
                    content.layout(content.getLeft() + deltaX * 2 / 3, content.getTop(), content.getRight() + deltaX * 2 / 3, content.getBottom());

                    if (isOverHalfway(deltaX)) {
                        // callbackFired limits the listener to one call per pull until
                        // resetPosition clears it.
                        if (callback != null && !callbackFired) {
                            callbackFired = true;
                            resetPosition();
                            callback.onBounce();
                        }
                    }
                }
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!originalBounds.isEmpty()) {
                    resetPosition();
                }
                break;
        }
    }

    private boolean isOverHalfway(int deltaX) {
        int halfW = getWidth() / 2;
        // Only a rightward pull counts: with a 1000 px wide view the content's left must exceed
        // 500.
        return deltaX > 0 && content.getLeft() > halfW;
    }

    private void resetPosition() {
        // Slides horizontally from the dragged left value to the recorded left over 200 ms;
        // fill-after holds the final frame while the layout call moves the view back.
        Animation anim = new TranslateAnimation(
                content.getLeft(), originalBounds.left,
                0, 0);
        anim.setDuration(200);
        anim.setFillAfter(true);
        content.startAnimation(anim);
        content.layout(originalBounds.left, originalBounds.top, originalBounds.right, originalBounds.bottom);
        originalBounds.setEmpty();
        firstMove = true;
        callbackFired = false;
    }

    public boolean isAtScrollEdge() {
        int scrollWidth = content.getMeasuredWidth() - getWidth();
        int scrollX = getScrollX();
        // If the content is narrower than the view, scrollWidth is negative and only scrollX 0
        // counts as an edge.
        return scrollX == 0 || scrollX == scrollWidth;
    }

    private OnBounceListener callback;

    public void setCallBack(OnBounceListener callback) {
        this.callback = callback;
    }

    public interface OnBounceListener {
        void onBounce();
    }
}
