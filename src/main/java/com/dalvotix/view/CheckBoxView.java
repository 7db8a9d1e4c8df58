/*
 * Slide switch built from an inflated layout: a box holding a draggable block over a background.
 * Touches on the box move the block by its left margin; on release it snaps to one end and sets
 * the checked state, stored as this view's selected flag. The listener hears only changes made by
 * touch; setChecked returns whether the state changed but notifies no one.
 */
package com.dalvotix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.karaoke.boomsing.R;

public class CheckBoxView extends RelativeLayout implements View.OnTouchListener {
    private OnCheckedChangeListener checkedListener;

    public CheckBoxView(Context context) {
        super(context);
        initViews(context);
    }

    public CheckBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CheckBoxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private RelativeLayout box;
    private View block;
    private View background;

    private void initViews(Context context) {
        View root = inflate(context, R.layout.view_check_box, this);
        box = (RelativeLayout) root.findViewById(R.id.box);
        box.setOnTouchListener(this);
        block = root.findViewById(R.id.block);
        background = root.findViewById(R.id.background);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A disabled switch still consumes the touch, but nothing moves.
        if (!isEnabled()) return true;
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                isDragging = true;

                // Stops the parent, e.g. a scrolling container, from taking over the drag;
                // released again on up.
                getParent().requestDisallowInterceptTouchEvent(true);
                boxWidth = box.getWidth();
                blockWidth = block.getWidth();
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                float x = event.getX();
                // Centres the block on the finger and clamps it inside the box: box 100, block 40,
                // x 90 gives 70, clamped to 60.
                x -= blockWidth / 2;
                if (x < 0) x = 0;
                if (x > boxWidth - blockWidth) x = boxWidth - blockWidth;
                moveBlock(x);
            }
            break;
            case MotionEvent.ACTION_UP: {
                boolean state = false;
                isDragging = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                float x = 0;
                // Release past the middle checks the switch: box 100, block 40, x 60 snaps the
                // block to 60 and sets checked.
                if (event.getX() > boxWidth / 2) {
                    x = boxWidth - blockWidth;
                    state = true;
                }
                moveBlock(x);
                if(setChecked(state)){
                    if(checkedListener != null) checkedListener.onCheckedChanged(this,state);
                }
            }
            break;
        }
        return true;
    }

    private void moveBlock(float x) {
        RelativeLayout.LayoutParams params = (LayoutParams) block.getLayoutParams();
        params.setMargins((int) x, 0, 0, 0);
        block.setLayoutParams(params);
    }

    private int boxWidth;
    private int blockWidth;
    private boolean isDragging = false;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Skipped while dragging so a relayout doesn't snap the block away from the finger.
        if (!isDragging) {
            boxWidth = box.getMeasuredWidth();
            blockWidth = block.getMeasuredWidth();
            moveBlock(isSelected() ? boxWidth - blockWidth : 0);
        }
    }

    public boolean setChecked(Boolean checked) {
        // checked is unboxed here, so a null argument throws.
        boolean isChanged = isSelected() != checked;
        setSelected(checked);
        background.setSelected(checked);
        moveBlock(checked ? boxWidth - blockWidth : 0);
        return isChanged;
    }


    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.checkedListener = listener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CheckBoxView checkBox, boolean checked);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Re-applies the stored state to resync background and block position after focus changes.
        setChecked(isSelected());
    }
}
