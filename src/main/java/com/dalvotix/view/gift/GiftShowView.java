/*
 * Full-screen overlay that plays one gift: a looping nine-frame background animation, the gift
 * image, and a GiftBarView that fades in over one second and then counts up to the gift's count.
 * show makes the view visible, restarts the frame animation, loads the image and schedules a hide
 * after five seconds; a tap on the root or the timer calls hide, which makes the view gone, clears
 * the bar's texts and stops the animation. Vertical positions are fixed once in the constructor
 * from the screen height.
 */
package com.dalvotix.view.gift;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.karaoke.boomsing.R;
import com.dalvotix.songengine.utils.SongFileUtils;
import com.dalvotix.utils.DensityUtils;
import com.dalvotix.utils.ScreenUtil;
import com.midenix.songengine.utils.LogUtils;
import com.midenix.songengine.utils.Md5Utils;

/**
 * Gift Show View
 * Shows a gift image with a frame animation and the gift bar
 */
public class GiftShowView extends RelativeLayout implements View.OnClickListener {

    /**
     * Shows the gift picture, loaded from a local file when one exists.
     */
    private ImageView giftImage;
    /**
     * Holds the looping frame animation drawn behind the gift.
     */
    private ImageView aniBackground;

    //gift bar view
    private GiftBarView giftBar;

    //gift data object
    private GiftBarData gift;

    //is showing or not flag
    private boolean isShowing = false;

    //root view of this view
    private RelativeLayout rootLayout;


    //the gift animation frame
    private AnimationDrawable frameAnimation;

    public GiftShowView(Context context) {
        this(context,null);
    }

    public GiftShowView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public GiftShowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        View rootView = LayoutInflater.from(context).inflate(R.layout.gift_show,this);

        giftImage= (ImageView) rootView.findViewById(R.id.id_gift_iv);
        aniBackground= (ImageView) rootView.findViewById(R.id.id_gift_ani_bg);
        giftBar= (GiftBarView) rootView.findViewById(R.id.id_giftBar);
        rootLayout= (RelativeLayout) rootView.findViewById(R.id.id_rootView);

        // The overlay stays hidden until show is called.
        setVisibility(GONE);

        rootLayout.setOnClickListener(this);

        // Must be set before layoutGiftBar, which reads it for the bar's top margin.
        screenHeight = ScreenUtil.getScreenHeight(getContext());

        // Bar top is half the screen, the image 107 dp above it and the background 168 dp above
        // it; a 1920 px screen at density 3 gives tops 960, 639 and 456 px.
        int halfHeight=screenHeight/2;
        LogUtils.debug("screen_height",screenHeight+":");
        layoutGiftBar();
        layoutGiftImage(halfHeight - DensityUtils.dpToPx(context,107));
        layoutAniBackground(halfHeight - DensityUtils.dpToPx(context,168));

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_rootView) {
            hide();
        }
    }

    /**
     * Show the gift window on the whole screen
     *
     * @param gift gift data object
     */
    public void show(GiftBarData gift) {
        this.gift = gift;
        setVisibility(VISIBLE);
        // The bar stays hidden until animateGiftBar makes it visible and fades it in.
        giftBar.setVisibility(View.GONE);
        // animateGiftBar reads lastGift, so it has to be set before showAndScheduleHide.
        lastGift=gift;

        //here to initialize data for views and show
        if (giftBar != null) {
           startFrameAnimation();
            loadGiftImage(gift.getGiftImageUrl());
            showAndScheduleHide();
        }
    }

    private int screenHeight;

    /**
     * Builds the nine frames only on the first call and reuses them for every later show.
     */
    private void startFrameAnimation(){
        if (null==frameAnimation) {
            frameAnimation= new AnimationDrawable();
            Drawable drawable = getResources().getDrawable(R.drawable.gift_ani_1);
            Drawable drawable1 = getResources().getDrawable(R.drawable.gift_ani_2);
            Drawable drawable2= getResources().getDrawable(R.drawable.gift_ani_3);
            Drawable drawable3 = getResources().getDrawable(R.drawable.gift_ani_4);
            Drawable drawable4 = getResources().getDrawable(R.drawable.gift_ani_5);
            Drawable drawable5 = getResources().getDrawable(R.drawable.gift_ani_6);
            Drawable drawable6 = getResources().getDrawable(R.drawable.gift_ani_7);
            Drawable drawable7 = getResources().getDrawable(R.drawable.gift_ani_8);
            Drawable drawable8 = getResources().getDrawable(R.drawable.gift_ani_9);

            frameAnimation.addFrame(drawable, 100);
            frameAnimation.addFrame(drawable1, 100);
            frameAnimation.addFrame(drawable2, 100);
            frameAnimation.addFrame(drawable3, 100);
            frameAnimation.addFrame(drawable4, 100);
            frameAnimation.addFrame(drawable5, 100);
            frameAnimation.addFrame(drawable6, 100);
            frameAnimation.addFrame(drawable7, 100);
            frameAnimation.addFrame(drawable8, 100);
        }
        // Loops at 100 ms per frame, a 900 ms cycle, until hide stops it.
        frameAnimation.setOneShot(false);
        aniBackground.setImageDrawable(frameAnimation);
        // Stopping first makes start restart from the first frame, because AnimationDrawable.start
        // does not restart an animation that is already running.
        frameAnimation.stop();
        frameAnimation.start();
    }

    private void layoutGiftBar(){
        RelativeLayout.LayoutParams params =(RelativeLayout.LayoutParams)giftBar.getLayoutParams();
        // setMargins sets all four sides, so the left, right and bottom margins become 0.
        params.setMargins(0, screenHeight/2, 0, 0);
        giftBar.setLayoutParams(params);
    }

    private void layoutGiftImage(int marginTop){
        RelativeLayout.LayoutParams params =(RelativeLayout.LayoutParams)giftImage.getLayoutParams();
        params.setMargins(0, marginTop, 0, 0);
        giftImage.setLayoutParams(params);
    }

    private void layoutAniBackground(int top){
        RelativeLayout.LayoutParams params =(RelativeLayout.LayoutParams)aniBackground.getLayoutParams();
        params.setMargins(0, top, 0, 0);
        aniBackground.setLayoutParams(params);
    }

    /**
     * Fade in the gift bar, then start its counting
     */
    private void animateGiftBar(){
        giftBar.setVisibility(View.VISIBLE);
        // setData resets the bar's count to the gift count minus 10, or 1 for counts up to 10, and
        // reloads its images and texts.
        giftBar.setData(lastGift);
        // Six evenly spaced values from fully transparent to opaque over one second.
        ObjectAnimator animator= ObjectAnimator.ofFloat(giftBar, "alpha", 0F,0.2F, 0.4F, 0.6F, 0.8F, 1.0F);
        animator.setDuration(1000);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                LogUtils.debug("screen_height","start:");
                super.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                LogUtils.debug("screen_height","end:");
                // Counting starts only after the fade; at one step per 100 ms it ends about one
                // second later, well before the five-second hide.
                giftBar.startCounting();
            }
        });
        animator.start();
    }

    /**
     * Show this and schedule to hide it after 5 seconds
     */
    private void showAndScheduleHide() {
        animateGiftBar();
        scheduleHide();
    }

    /**
     * Schedule to hide this after 5 seconds
     */
    private void scheduleHide() {
        // Removing the pending hide first means a second show within five seconds hides five
        // seconds after the latest show instead of at the earlier time.
        hideHandler.removeCallbacks(hideRunnable);
        hideHandler.postDelayed(hideRunnable,5000);
    }

    /**
     * Posts to the looper of the thread that created the view.
     */
    private final Handler hideHandler = new Handler();

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * Hide this view from view port
     */
    private void hide() {
        // Reached both from a root tap and from the timer; a tap leaves the timer pending, so hide
        // runs again later on the already hidden view.
        setVisibility(GONE);
        //Clear the text field in gift bar when hide
        giftBar.clearTexts();
        if(null!=frameAnimation){
            frameAnimation.stop();
        }
    }

    private GiftBarData lastGift;

    /**
     * Load a gift image, from the local file if it exists, else by url
     *
     * @param url url which to load image from
     */
    private void loadGiftImage(String url) {
         // Local copies are named by the MD5 of the url; when such a file exists it is loaded
         // instead of the url.
         String fileName = Md5Utils.md5(url);
        if (SongFileUtils.fileExists(SongFileUtils.getGifFile(fileName).getAbsolutePath())) {
            Glide.with(getContext())
                    .load(SongFileUtils.getGifFile(fileName))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .centerCrop()
                    .into(giftImage);
        } else {
            Glide.with(getContext())
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .centerCrop()
                    .into(giftImage);
        }
    }
}
