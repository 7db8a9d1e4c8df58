package com.dalvotix.view.gift;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.karaoke.boomsing.R;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * Gift Bar view
 */
public class GiftBarView extends FrameLayout {

    private ImageView avatarView;
    private TextView nicknameView;
    private TextView sendNameView;
    private ImageView nameIconView;
    private TextView numberView;

    //starting count
    private int count;

    //gift data
    private GiftBarData gift;

    //provide startup count value by this MIN_COUNT_THRESHOLD
    private static int MIN_COUNT_THRESHOLD = 10;

    //handler and step for the counting chain
    private final Handler countHandler = new Handler();
    private final Runnable countStep = new Runnable() {
        @Override
        public void run() {
            count++;
            numberView.setText("x" + count);

            if (count < gift.getCount()) {
                scheduleCountStep();
            }
        }
    };

    public GiftBarView(Context context) {
        this(context, null);
    }

    public GiftBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        View rootView = LayoutInflater.from(context).inflate(R.layout.gift_bar,this);

        avatarView = (ImageView) rootView.findViewById(R.id.id_avatar_iv);
        nicknameView = (TextView)rootView.findViewById(R.id.id_nickname_tv);
        sendNameView = (TextView)rootView.findViewById(R.id.id_sendname_tv);
        nameIconView = (ImageView) rootView.findViewById(R.id.id_name_iv);
        numberView = (TextView)rootView.findViewById(R.id.id_number_tv);
    }

    /**
     * Set gift data
     *
     * @param gift Gift data object
     */
    public void setData(GiftBarData gift) {
        // The counter starts 10 below the gift count, or at 1 when the count is 10 or less. A
        // count of 25 starts at 15 and climbs to 25, while a count of 10 starts at 1.
        this.gift = gift;

        //we set starting count value to something less than given count
        //we will increase the count until to end
        count = (gift.getCount() > MIN_COUNT_THRESHOLD) ? gift.getCount() - MIN_COUNT_THRESHOLD : 1;
        updateViews();
    }

    /**
     * Update views
     */
    private void updateViews() {
        // Nothing is drawn until setData has supplied a gift.
        if (gift == null) {
            return;
        }

        Glide.with(getContext())
                .load(gift.getAvatarUrl())
                .placeholder(R.drawable.default_avatar_round)
                .bitmapTransform(new Transformation[]{new CropCircleTransformation(getContext())})
                .into(avatarView);

        nicknameView.setText(gift.getNickname());

        sendNameView.setText(getContext().getString(R.string.sp_sent) + " " + gift.getGiftName());

        Glide.with(getContext())
                .load(gift.getGiftImageUrl())
                .placeholder(R.drawable.bitmap_square)
                .into(nameIconView);

        // This shows the starting value, not the final count; startCounting raises it afterwards.
        numberView.setText("x" + count);
    }

    /**
     * Start the counting operation
     */
    public void startCounting() {
        // setData must run first because gift is used here without a null check. When the starting
        // count already equals the gift count, as with a count of 1, no step is scheduled.
        countHandler.removeCallbacks(countStep);
        if (count < gift.getCount()) {
            scheduleCountStep();
        }
    }

    /**
     * Schedule the next count increase step
     */
    private void scheduleCountStep() {
        // Each step adds one after 100 ms on the looper of the thread that created the view, so
        // going from 15 to 25 takes ten steps, about one second.
        countHandler.postDelayed(countStep, 100);
    }

    /**
     * Remove all texts in the view
     */
    public void clearTexts() {
        numberView.setText("");
        nicknameView.setText("");
        sendNameView.setText("");
    }
}
