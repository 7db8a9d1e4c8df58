/*
 * Draws a horizontal level track inside a scroller: a row of bar segments and point icons, a row
 * of level labels under it, and a bubble at the current value. setData stores the levels, value
 * and avatar, finds the highest reached level, and rebuilds every row through refreshLevels. It
 * then posts a scroll that brings that level into view. refreshLevels walks the levels once,
 * filling the three containers in step and summing pointerX, the offset that finally places the
 * bubble.
 */
package com.dalvotix.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.karaoke.boomsing.R;
import com.dalvotix.bean.LevelBean;
import com.dalvotix.utils.DisplayUtils;

import java.util.List;

public class LevelView extends LinearLayout {
    private int width;
    private Context context;
    private List<? extends LevelBean> levels;
    private long currentValue;
    /**
     * Index of the last level whose value is not above currentValue; later levels are drawn
     * unreached.
     */
    private int currentIndex;
    private int iconSize;
    private int segmentWidth;
    private HorizontalScrollView scrollView;
    private RelativeLayout popBox;
    private LinearLayout progressBox;
    private LinearLayout textBox;
    /**
     * Running x offset in progressBox where the current value falls, summed while segments are
     * added and used to centre the bubble.
     */
    private int pointerX;
    private String avatarUrl;
    private int barHeight;
    private boolean showLogo = false;


    public LevelView(Context context) {
        super(context);
        inflateView(context);
    }

    public LevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateView(context);
    }

    public LevelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateView(context);
    }

    public void setShowLogo(boolean showLogo) {
        this.showLogo = showLogo;
    }

    /**
     * Inflates view_level with this view as parent and keeps the track, label and bubble
     * containers that refreshLevels clears and refills.
     */
    private void inflateView(Context context) {
        this.context = context;
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_level, this);
        scrollView = (HorizontalScrollView) rootView.findViewById(R.id.scroll_view);
        popBox = (RelativeLayout) rootView.findViewById(R.id.pop_box);
        progressBox = (LinearLayout) rootView.findViewById(R.id.progress_box);
        textBox = (LinearLayout) rootView.findViewById(R.id.text_box);
    }

    /**
     * Levels must be non-empty and ordered by value, and consecutive values must differ, because
     * refreshLevels divides by their gap and treats the last entry as the largest.
     */
    public void setData(List<? extends LevelBean> levels, long currentValue, String avatar){
        this.levels = levels;
        this.currentValue = currentValue;
        this.avatarUrl = avatar;
        iconSize = DisplayUtils.dpToPx(context, 16);
        barHeight = DisplayUtils.dpToPx(context, 8);
        // Stops at the first larger value, so a value equal to a level counts as reached; values
        // 0, 100, 300 with currentValue 150 give currentIndex 1.
        for (int i = 0; i < levels.size(); i++){
            LevelBean levelBean = levels.get(i);
            if (this.currentValue < levelBean.getValue()){
                break;
            }
            currentIndex = i;
        }
        refreshLevels();
        // Posting lets the scroll run after the new views are laid out; new Handler() needs a
        // looper thread, normally the UI thread.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Each label column is segmentWidth + iconSize wide; with 374 and 48 and
                // currentIndex 2 this scrolls to 422 px.
                scrollView.scrollTo((segmentWidth + iconSize) * (currentIndex - 1), 0);
            }
        });
    }

    private void refreshLevels(){
        // getWidth is 0 before the first layout pass, so setData has to come after layout for
        // segments to get a positive width.
        width = getWidth();
        //每个等级分割width的(2/5)
        segmentWidth = 2 * (width - iconSize * 3) / 5;
        progressBox.removeAllViews();
        popBox.removeAllViews();
        textBox.removeAllViews();
        pointerX = 0;
        int reachedColor = Color.parseColor("#fa7231");
        int unreachedColor= Color.parseColor("#2b2b2b");
        // Each pass draws the segment leading to level i, then its icon and label, so level 0 gets
        // neither.
        for (int i = 1; i < levels.size(); i++) {
            LevelBean levelBean = levels.get(i);
            int segment = segmentWidth;
            // The half-width first segment starts the track half a segment before the first icon.
            if (i == 1){
                segment = segmentWidth / 2;
            }
            long segmentCurrent = 0;
            // Only the segment after the reached level gets a fill percentage; last 100, next 300,
            // current 150 give 100 * 50 / 200 = 25.
            if (i == currentIndex + 1) {
                long lastValue = levels.get(i - 1).getValue();
                segmentCurrent = 100 * (currentValue - lastValue) / (levelBean.getValue() - lastValue);
            }
            // A zero percentage, as when currentValue equals the reached level, falls through to a
            // plain unreached line.
            if(segmentCurrent > 0) {
                LinearLayout partialSegment = new LinearLayout(context);
                partialSegment.setLayoutParams(new LayoutParams(segment, barHeight));
                partialSegment.setBackgroundColor(unreachedColor);
                View filledPart = new View(context);
                int size = (int)(segmentCurrent * segment / 100);
                // pointerX steps over the right half of the previous icon, then the filled length,
                // ending at the fill's tip; 25 percent of 374 is 93.
                if (i > 1) {
                    pointerX += iconSize / 2;
                }
                pointerX += size;
                filledPart.setLayoutParams(new LayoutParams(size, barHeight));
                filledPart.setBackgroundColor(reachedColor);
                partialSegment.addView(filledPart);
                progressBox.addView(partialSegment);
            }
            else {
                View line = new View(context);
                line.setLayoutParams(new LayoutParams(segment, barHeight));
                if (i <= currentIndex){
                    line.setBackgroundColor(reachedColor);
                    if (i > 1){
                        pointerX += iconSize / 2;
                    }
                    // With the half icons on both sides, each reached level after the first
                    // advances pointerX by segment + iconSize.
                    pointerX += segment;
                }
                else {
                    line.setBackgroundColor(unreachedColor);
                }
                progressBox.addView(line);
            }
            RelativeLayout linkLayout = new RelativeLayout(context);
            linkLayout.setLayoutParams(new LayoutParams(iconSize, iconSize));
            View linkLine = new View(context);
            RelativeLayout.LayoutParams linkParams =
                    new RelativeLayout.LayoutParams(iconSize, barHeight);
            linkParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            linkLine.setLayoutParams(linkParams);
            if (i <= currentIndex) {
                linkLine.setBackgroundColor(reachedColor);
                // Adds the left half of a reached icon, leaving pointerX on its centre until the
                // next segment adds the other half.
                pointerX += iconSize / 2;
            }
            else {
                linkLine.setBackgroundColor(unreachedColor);
            }
            linkLayout.addView(linkLine);
            View picButton = new View(context);
            picButton.setLayoutParams(new RelativeLayout.LayoutParams(iconSize, iconSize));
            picButton.setBackgroundResource(R.drawable.level_point);
            picButton.setSelected(i <= currentIndex);
            linkLayout.addView(picButton);
            progressBox.addView(linkLayout);
            //level
            LinearLayout levelLayout = (LinearLayout) LayoutInflater.from(context)
                    .inflate(R.layout.item_view_level_text, textBox, false);
            levelLayout.getLayoutParams().width = segmentWidth + iconSize;
            ImageView logoView = (ImageView) levelLayout.findViewById(R.id.logo);
            TextView name = (TextView) levelLayout.findViewById(R.id.name);
            TextView value = (TextView) levelLayout.findViewById(R.id.value);
            // showLogo is read only here, so it affects tracks built after it is set.
            Glide.with(context).load(showLogo ? levelBean.getLogo() : levelBean.getIcon()).into(logoView);
            name.setText(levelBean.getName());
            value.setText(levelBean.getValue() + "");
            textBox.addView(levelLayout);
        }

        LinearLayout trailingTrack = new LinearLayout(context);
        // The negative right margin leaves only half a segment counted in the row's width,
        // mirroring the half-width first segment.
        int unloadedBoxWidth = segmentWidth * 3;
        LinearLayout.LayoutParams unloadedBoxParams = new LayoutParams(unloadedBoxWidth, barHeight);
        unloadedBoxParams.rightMargin = -(unloadedBoxWidth - segmentWidth / 2);
        trailingTrack.setLayoutParams(unloadedBoxParams);
        trailingTrack.setBackgroundColor(unreachedColor);
        long largestValue = levels.get(levels.size() - 1).getValue();
        if (currentValue > largestValue) {
            View overflowFill = new View(context);
            // Past the last level the fill grows by segmentWidth per largestValue of excess;
            // largest 1000 and current 1500 give 500 * 374 / 1000 = 187 px.
            int size = (int)((currentValue - largestValue) * segmentWidth / largestValue);
            overflowFill.setLayoutParams(new LayoutParams(size, barHeight));
            overflowFill.setBackgroundColor(reachedColor);
            trailingTrack.addView(overflowFill);
        }
        progressBox.addView(trailingTrack);


        // A zero value shows the avatar bubble instead of a number; the local width and height
        // shadow the fields in both branches.
        if (currentValue == 0){
            int height = DisplayUtils.dpToPx(context, 30);
            int width = DisplayUtils.dpToPx(context,27);
            RelativeLayout bubble = new RelativeLayout(context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            params.leftMargin = pointerX - width / 2;
            bubble.setLayoutParams(params);
            bubble.setBackgroundResource(R.drawable.pop_oval);
            ImageView avatarView = new ImageView(context);
            int avatarSize = width - 4;
            params = new RelativeLayout.LayoutParams(avatarSize, avatarSize);
            params.topMargin = 2;
            params.leftMargin = 2;
            avatarView.setLayoutParams(params);
            Glide.with(context).load(avatarUrl)
                    .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(context)})
                    .placeholder(R.drawable.default_avatar_round).into(avatarView);
            bubble.addView(avatarView);
            popBox.addView(bubble);
        }
        else {
            Paint paint = new Paint();
            float textSize = DisplayUtils.spToPx(context, 14);
            paint.setTextSize(textSize);
            int margin = DisplayUtils.dpToPx(context,20);
            // The bubble is the text width at 14 sp plus 20 dp, never below 53 dp; the same pixel
            // size goes to the TextView so the measurement matches.
            int width = (int) paint.measureText(String.valueOf(currentValue)) + margin;
            int minWidth = DisplayUtils.dpToPx(context, 53);
            if (width < minWidth) {
                width = minWidth;
            }
            int height = DisplayUtils.dpToPx(context,25);
            RelativeLayout bubble = new RelativeLayout(context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            params.leftMargin = pointerX - width / 2;
            bubble.setLayoutParams(params);
            bubble.setBackgroundResource(R.drawable.pop_rectangle);
            TextView textView = new TextView(context);
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    DisplayUtils.dpToPx(context,21));
            textView.setLayoutParams(params);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            textView.setTextColor(Color.WHITE);
            textView.setText(String.valueOf(currentValue));
            textView.setSingleLine();
            bubble.addView(textView);
            popBox.addView(bubble);
        }
    }
}
