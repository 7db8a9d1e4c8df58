/*
 * Shows a user's wealth level on the rank screen inherited from UserRankActivity, with a two-tab
 * pager of daily and total rankings. onCreate sets the title, builds the tabs and pager, then
 * requests the level for the inherited userId. The request runs on the io scheduler, and its
 * result is applied on the main thread to the inherited level view, icon and next-level text. The
 * subscription is kept so that onDestroy can dispose it.
 */
package com.dalvotix.ui.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;

import com.bumptech.glide.Glide;
import com.karaoke.boomsing.R;
import com.dalvotix.bean.WealthLevel;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.view.NavigationTabStrip;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class WealthLevelActivity extends UserRankActivity {
    private ViewPager viewPager;
    private List<Fragment> fragments = new ArrayList<>();
    private NavigationTabStrip levelTabs;
    /**
     * Holds the level request so onDestroy can stop it before its callback reaches the views of a
     * finished activity.
     */
    private Disposable wealthDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        topBar.setTitleText(getString(R.string.sp_wealth_level));

        levelTabs = (NavigationTabStrip) findViewById(R.id.nts);
        // The title order must match the fragment order in setupViewPager: index 0 is daily and
        // index 1 is total.
        levelTabs.setTitles(new String[] {getString(R.string.sp_daily_rank),
                getString(R.string.sp_total_rank)});
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        setupViewPager();

        loadWealthLevel();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wealth_level;
    }

    @Override
    protected void onDestroy() {
        // Null only if onCreate never reached loadWealthLevel. The request is disposed before
        // super.onDestroy runs.
        if (wealthDisposable != null) {
            wealthDisposable.dispose();
        }
        super.onDestroy();
    }

    private void loadWealthLevel() {
        wealthDisposable = ServiceManager.INS.getMideNixService()
                .getWealthLevel(userId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        new ServerResponseConsumer<WealthLevel>() {
                            @Override
                            protected void onResponse(ServerResponse<WealthLevel> response) throws Exception {
                                // Any non-zero server code leaves the level views as they were,
                                // since only code 0 is treated as carrying data.
                                if (response.getCode() != 0) {
                                    return;
                                }

                                final WealthLevel wealth = response.getData();

                                levelView.setData(wealth.getHierarchy(),
                                        wealth.getConsumeCoins(), avatar);

                                Glide.with(WealthLevelActivity.this)
                                        .load(wealth.getLogo())
                                        .into(levelIcon);

                                long currentCoins = wealth.getConsumeCoins();
                                long gapCoins = wealth.getGapCoins();
                                // A gap of zero or less clears the next-level line instead of
                                // formatting it.
                                if (gapCoins > 0) {
                                    String text = getString(R.string.sp_next_wealth_level,
                                            currentCoins, gapCoins);
                                    SpannableString content = new SpannableString(text);
                                    // Highlight the current coins and the missing coins in the text
                                    int start = 0;
                                    int end = start + String.valueOf(currentCoins).length();
                                    content.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)),
                                            start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    start = end + 13;
                                    end = start + String.valueOf(gapCoins).length();
                                    content.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)),
                                            start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    nextLevel.setText(content);
                                    nextLevel.setMovementMethod(LinkMovementMethod.getInstance());
                                } else {
                                    nextLevel.setText("");
                                }
                            }
                        },
                        new ErrorConsumer() {
                            @Override
                            public void handleError(Throwable throwable) throws Exception {
                                throwable.printStackTrace();
                            }
                        }
                );
    }

    private void setupViewPager() {
        WealthRankFragment dailyRank = new WealthRankFragment();
        Bundle bundle = new Bundle();
        // Each WealthRankFragment gets its own Bundle under the "type" key. A fresh Bundle is made
        // for the second fragment so the two argument sets stay separate.
        bundle.putString("type", "daily");
        dailyRank.setArguments(bundle);
        fragments.add(dailyRank);

        WealthRankFragment totalRank = new WealthRankFragment();
        bundle = new Bundle();
        bundle.putString("type", "total");
        totalRank.setArguments(bundle);
        fragments.add(totalRank);

        // The adapter serves the fixed fragments list, so there are always two pages and each
        // position maps straight to a list index.
        android.support.v4.app.FragmentPagerAdapter adapter = new android.support.v4.app.FragmentPagerAdapter(
                getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        viewPager.setAdapter(adapter);

        levelTabs.setViewPager(viewPager);
    }
}
