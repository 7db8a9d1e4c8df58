/*
 * Shows the gift catalogue as pager pages of at most eight gifts with one dot per page, next to
 * the user's gold, the chosen quantity and the selected gift's popularity. The chosen gift and
 * quantity live in the GiftManager singleton: a tap on a gift stores it there and redraws every
 * page, and the quantity is reset to 1 here and changed in GiftSelectNumberActivity. Sending is
 * done by GiftManager.sendGift, and any GiftEvent on the EventNotifier finishes the activity. The
 * top-up button opens a payment screen, and its returned coin count replaces the session gold.
 */
package com.dalvotix.view.gift;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.dalvotix.MyPreference;
import com.dalvotix.base.BaseActivity;
import com.dalvotix.bean.Gift;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.common.WrapContentViewPager;
import com.dalvotix.common.event.EventNotifier;
import com.dalvotix.common.event.payload.GiftEvent;
import com.dalvotix.session.UserSession;
import com.dalvotix.ormlite.model.User;
import com.dalvotix.ui.GooglePayActivity;
import com.dalvotix.ui.PayPalActivity;
import com.dalvotix.ui.common.GiftManager;
import com.dalvotix.ui.community.GiftSelectFragment;
import com.dalvotix.ui.community.adapter.GiftSelectAdapter;
import com.dalvotix.utils.DensityUtils;
import com.midenix.songengine.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * [Gift List Activity]
 * This activity shows the gift fragments in a pager.
 * The user picks one gift, chooses a number and sends it.
 */
public class GiftListActivity extends BaseActivity implements View.OnClickListener, Observer {

    private TextView goldsView;
    private TextView popularityView;
    private TextView selectNumView;
    private TextView sendGiftView;
    private ImageView turnView;
    private RelativeLayout rootView;
    private WrapContentViewPager viewPager;
    private LinearLayout dotContainer;
    private LinearLayout containerLayout;
    private LinearLayout numLayout;
    private RelativeLayout containersLayout;

    /* Gift Fragments in Pager */
    private List<Fragment> fragments = new ArrayList<>();

    /* Gift select fragment adapter*/
    private FragmentPagerAdapter pagerAdapter;

    /**
     * One dot per pager page in page order, so a dot's index is the page it marks; currentPage is
     * the index of the dot currently drawn as focused.
     */
    private List<View> dotViews = new ArrayList<>();
    private int currentPage;

    /**
     * Also used by GiftNumberInputActivity and GiftSelectNumberActivity, which read the same
     * "coins" extra when a payment screen returns.
     */
    public static int PAY_REQUEST_CODE = 101;
    /**
     * Height in pixels (240 dp) that the pager plus 50 px must exceed before the outer container
     * is resized.
     */
    private int minHeight;

    @Override
    public int getLayoutId() {
        return R.layout.gift_list_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewPager = (WrapContentViewPager) findViewById(R.id.id_viewPager);
        dotContainer = (LinearLayout) findViewById(R.id.dotcontaint);
        goldsView = (TextView) findViewById(R.id.id_golds_iv);
        popularityView = (TextView) findViewById(R.id.id_popularityNum_tv);
        selectNumView = (TextView) findViewById(R.id.id_selectNum_tv);
        sendGiftView = (TextView) findViewById(R.id.id_sendGift_tv);
        turnView = (ImageView) findViewById(R.id.id_turnIv);
        rootView = (RelativeLayout) findViewById(R.id.id_rootview);
        containerLayout = (LinearLayout) findViewById(R.id.id_container_ll);
        numLayout = (LinearLayout) findViewById(R.id.id_num_ll);
        containersLayout= (RelativeLayout) findViewById(R.id.id_containers);

        // containerLayout gets the listener too so taps inside the panel are consumed there and do
        // not reach rootView, whose tap closes the activity; onClick has no branch for it.
        sendGiftView.setOnClickListener(this);
        turnView.setOnClickListener(this);
        rootView.setOnClickListener(this);
        containerLayout.setOnClickListener(this);
        numLayout.setOnClickListener(this);

        // Keeps the focused dot in step with the page the user swipes to.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        refreshGold();

        /* Set gift select number to default */
        GiftManager.getInstance().setQuantity(1);
        // Shows the quantity just reset to 1 in GiftManager.
        refreshSelectNum();

        // Pages and dots are built later, inside the load callback, not during this call.
        loadGifts();

        // Paired with deleteObserver in onDestroy so the singleton notifier stops calling a
        // destroyed activity.
        EventNotifier.getInstance().addObserver(this);

        minHeight=DensityUtils.dpToPx(this,240);
        // Runs before every frame and grows containersLayout to the pager's height plus 50 px; for
        // example a 700 px pager makes the container 750 px, and later frames with the same height
        // change nothing.
        viewPager.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int height=viewPager.getHeight()+50;
                LogUtils.debug("height:","ddd:"+viewPager.getMeasuredHeight()+":");
                if(height>minHeight){
                    // Only a changed height sets new layout params, since each setLayoutParams
                    // requests another layout pass and a following pre-draw.
                    if(height!=lastHeight){
                        LogUtils.debug("height:","ddd:"+viewPager.getHeight()+":");
                        lastHeight=height;
                        LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) containersLayout.getLayoutParams();
                        linearParams.height =height;
                        containersLayout.setLayoutParams(linearParams);
                    }
                }
                // Returning true lets the current frame draw.
                return true;
            }
        });
    }

    /**
     * Starts at 0, so the first height above minHeight is always applied.
     */
    private int lastHeight;

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventNotifier.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Any GiftEvent, whatever its content or sender, closes this screen.
        if (data instanceof GiftEvent) {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        User user = UserSession.getInstance().getUser();
        // The balance is refreshed whenever a user is in the session, including a balance of 0.
        if (user != null) {
            refreshGold();
        }
        LogUtils.debug("resume111", "aaaa");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.id_sendGift_tv) {
            // The send uses the gift and quantity already stored in GiftManager.
            GiftManager.getInstance().sendGift(this, this);
        } else if (id == R.id.id_turnIv) {
            // PayPal is used when the stored PayPal setting is open, otherwise Google Pay; the
            // result comes back to onActivityResult with PAY_REQUEST_CODE.
            ActivityNavigator.startActivityForResult(this, MyPreference.INS.loadPayPalBean().isOpen() ? PayPalActivity.class : GooglePayActivity.class, PAY_REQUEST_CODE, new Bundle());
        } else if (id == R.id.id_rootview) {
            finish();
        } else if (id == R.id.id_num_ll) {
            openNumberSelector();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked: any returned intent replaces the session gold with its
        // "coins" extra, and a missing extra sets it to 0.
        if (requestCode == PAY_REQUEST_CODE) {
            UserSession.getInstance().getUser();
            if(data!=null){
               int coins=data.getIntExtra("coins",0);
                UserSession.getInstance().setGold(coins);
                refreshGold();
            }

        }
    }

    private void openNumberSelector() {
        ActivityNavigator.startActivity(this, GiftSelectNumberActivity.class);
    }


    /**
     * Inflates one dot layout per page and keeps its inner dotView, the view whose background
     * selectDot switches.
     */
    private void addDots(int count) {
        for (int i = 0; i < count; i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.gift_dots, null);
            View dotView = view.findViewById(R.id.dotView);
            dotViews.add(dotView);
            dotContainer.addView(view);
        }
    }

    /**
     * Resets the previously focused dot to normal, then focuses the dot at position and remembers
     * it.
     */
    private void selectDot(int position) {
        if (dotViews.size() < 0) {
            return;
        }
        if (currentPage >= 0) {
            dotViews.get(currentPage).setBackgroundResource(R.drawable.gift_dot_normal);
        }
        dotViews.get(position).setBackgroundResource(R.drawable.gift_dot_focus);
        currentPage = position;
    }


    /**
     * Load all gifts
     */
    private void loadGifts() {
        GiftManager.getInstance().loadGifts(new GiftManager.GiftListener() {
            @Override
            public void onGiftsLoaded(List<Gift> gifts) {
                // An empty list leaves the pager without pages or dots; onError does nothing
                // either.
                if (gifts.size() <= 0) {
                    return;
                }

                // The first gift starts selected; no adapters are refreshed because no page exists
                // yet.
                applyGift(gifts.get(0), true);

                //each GiftFragment show only 8 gifts at most
                int fragmentCount = (int) Math.ceil(gifts.size() / 8f);
                // Pages are slices of eight: 19 gifts give ceil(19 / 8) = 3 pages holding indices
                // 0–7, 8–15 and 16–18.
                for (int i = 0; i < fragmentCount; ++i) {
                    GiftSelectFragment fragment = new GiftSelectFragment();
                    int maxIndex = 8 * (i + 1);
                    // Clamps the last slice to the list end, so 19 gifts make the third page's
                    // maxIndex 19 rather than 24.
                    if (maxIndex >= gifts.size()) {
                        maxIndex = gifts.size();
                    }
                    fragment.setGifts(gifts.subList(8 * i, maxIndex));
                    // Every page reads the selection from GiftManager, so only one gift is
                    // highlighted across all pages.
                    fragment.setSelectionListener(new GiftSelectAdapter.GiftSelectionListener() {
                        @Override
                        public void onGiftClick(Gift gift) {
                            applyGift(gift,false);
                        }
                        @Override
                        public Gift getSelectedGift() {
                            return GiftManager.getInstance().getSelectedGift();
                        }
                    });
                    fragments.add(fragment);
                }

                // Always true here, since an empty list returned earlier and ceil of any positive
                // size is at least 1.
                if (fragmentCount > 0) {
                    addDots(fragmentCount);
                }

                /* Bind Fragments in Pager */
                pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
                    @Override
                    public Fragment getItem(int position) {
                        return fragments.get(position);
                    }

                    @Override
                    public int getCount() {
                        return fragments.size();
                    }
                };

                viewPager.setAdapter(pagerAdapter);
                // Focuses the first dot, matching the pager's starting page.
                selectDot(0);
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * Apply gift and change gift popularity display
     *
     * @param gift selected gift
     * @param initialSelection true for the initial selection, which skips refreshing the fragment adapters
     */
    private void applyGift(Gift gift,boolean initialSelection) {
        GiftManager.getInstance().setSelectedGift(gift);
        if(!initialSelection){
            // Every page is redrawn so a highlight on another page is cleared as well.
            for(int i=0;i<fragments.size();i++){
                ((GiftSelectFragment)fragments.get(i)).getAdapter().notifyDataSetChanged();
            }
        }
        // Shows the popularity of one gift; the quantity is not applied on this screen.
        popularityView.setText("+" + gift.getPopularity());
    }

    private void refreshGold() {
        // Assumes the session has a user; the gold is printed as a plain integer.
        goldsView.setText("" + UserSession.getInstance().getUser().getGold());
    }

    private void refreshSelectNum() {
        selectNumView.setText("" + GiftManager.getInstance().getQuantity());
    }
}
