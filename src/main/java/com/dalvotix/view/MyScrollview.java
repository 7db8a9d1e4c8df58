/*
 * A NestedScrollView that takes a gesture away from its children once the finger has moved
 * vertically farther than the system touch slop. ACTION_DOWN records the start position and each
 * move is measured against it. Smaller moves fall through to the parent class's own interception.
 */
package com.dalvotix.view;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class MyScrollview extends NestedScrollView {
    private int downX;
    private int downY;
    private int touchSlop;

    public MyScrollview(Context context) {
        super(context);
        // Touch slop is read once per constructor, already scaled for screen density.
        ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        touchSlop = viewConfiguration.getScaledTouchSlop();
    }

    public MyScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        touchSlop = viewConfiguration.getScaledTouchSlop();
    }

    public MyScrollview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        touchSlop = viewConfiguration.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                downX = (int)ev.getRawX();
                downY = (int)ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen coordinates are used, so the measured distance does not shift as this
                // view scrolls its content.
                int moveY = (int) ev.getRawY() - downY;
                //判断纵向滑动距离
                if (Math.abs(moveY) > touchSlop) {
                    //纵向滑动距离大于临界值则拦截滑动事件
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
