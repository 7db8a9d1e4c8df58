/*
 * Hosts the community home screen: a ViewPager of three child pages (picks at 0, feed at 1, recent
 * at 2) bound to a NavigationTabStrip, plus top icons that open the social and task screens behind
 * a login check. The page list is built once per fragment instance and re-wrapped in a new adapter
 * each time the view is created. Outside callers pick a tab through selectTabForPage or
 * selectFeedTab. The paused flag, set in onDestroyView, makes those calls no-ops while no view
 * exists. Each view creation also offers the daily check-in dialog.
 */
package com.dalvotix.ui.community;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.karaoke.boomsing.R;
import com.dalvotix.base.BaseFragment;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.common.AnalyticsTracker;
import com.dalvotix.common.recommend.FlagStore;
import com.dalvotix.constants.LogEventConst;
import com.dalvotix.session.UserSession;
import com.dalvotix.ui.common.LoginProcedure;
import com.dalvotix.ui.user.CheckInDialog;
import com.dalvotix.ui.user.TaskActivity;
import com.dalvotix.ui.user.UserSocialActivity;
import com.dalvotix.view.NavigationTabStrip;
import com.midenix.songengine.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class CommunityHomeFragment extends BaseFragment implements View.OnClickListener{


    private ImageView taskIcon, friendIcon;
    private NavigationTabStrip tabStrip;
    private PicksFragment picksFragment;
    private RecentWorksFragment recentFragment;
    private FeedTabsFragment feedFragment;
    private ViewPager viewPager;
    private RelativeLayout taskContainer, friendContainer;
    /**
     * List order is the page index: picks, feed, recent. The list lives as long as the fragment,
     * so the child fragments survive view re-creation.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private android.support.v4.app.FragmentPagerAdapter pagerAdapter;

    /**
     * Pending wish to open the recent page, consumed by setupViewPager when the pager is next
     * bound.
     */
    private boolean selectRecentOnShow = false;
    /**
     * Pending wish to open the feed page. It is set by selectFeedTab and cleared once applied.
     */
    private boolean selectFeedOnShow = false;
    /**
     * True between onDestroyView and the next onCreateView. It guards the tab-setting methods,
     * because tabStrip still points at the old view after destruction.
     */
    private boolean paused = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.community_home_fragment, container, false);
        viewPager = (ViewPager)view.findViewById(R.id.id_viewpager);
        taskIcon = (ImageView)view.findViewById(R.id.id_taskIv);
        friendIcon = (ImageView)view.findViewById(R.id.id_friendIv);
        taskContainer = (RelativeLayout)view.findViewById(R.id.id_taskCon);
        friendContainer = (RelativeLayout)view.findViewById(R.id.id_friendCon);
        tabStrip = (NavigationTabStrip)view.findViewById(R.id.nts);
        // Title order must match the order of the fragments list, or tabs and pages will not line
        // up.
        tabStrip.setTitles(new String[]{getResources().getString(R.string.sp_picks),
                getResources().getString(R.string.sp_tab_feed),
                getResources().getString(R.string.sp_recent)});
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Selecting any page other than the feed clears the "user_active_listen" flag and
                // asks the feed page to refresh. For example, switching to picks (0) does both.
                if (position != 1) {
                    FlagStore.getInstance().setFlag("user_active_listen", false);
                    if (feedFragment != null)
                        feedFragment.refreshFeed();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Must run after tabStrip is set up, because it binds the strip to the pager and picks the
        // starting tab.
        setupViewPager();
        taskIcon.setOnClickListener(this);
        friendIcon.setOnClickListener(this);
        // Re-arms selectTabForPage and selectFeedTab for the new view.
        paused = false;
        CheckInDialog.showDailyCheckIn(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.id_friendIv) {
            if (UserSession.getInstance().isLoggedIn()) {
                ActivityNavigator.startActivity(getContext(), UserSocialActivity.class);
            } else {
                LoginProcedure.INS.login(getContext(), new LoginProcedure.Callback() {
                    @Override
                    public void onLoginSuccess() {
                        ActivityNavigator.startActivity(getContext(), UserSocialActivity.class);
                    }
                });
            }
        } else if (id == R.id.id_taskIv) {
            if (UserSession.getInstance().isLoggedIn()) {
                AnalyticsTracker.logStringEvent("Mission_entrance_touch", LogEventConst.TaskEntry.entrance.tagName,
                        LogEventConst.TaskEntry.Tag.community.tagName);
                ActivityNavigator.startActivity(getContext(), TaskActivity.class);
            } else {
                LoginProcedure.INS.login(getContext(), new LoginProcedure.Callback() {
                    @Override
                    public void onLoginSuccess() {
                        AnalyticsTracker.logStringEvent("Mission_entrance_touch", LogEventConst.TaskEntry.entrance.tagName,
                                LogEventConst.TaskEntry.Tag.community.tagName);
                        ActivityNavigator.startActivity(getContext(), TaskActivity.class);
                    }
                });
            }
        }
    }

    private void setupViewPager() {
        // Children are created only on the first view creation, so picksFragment, feedFragment and
        // recentFragment keep pointing at the same instances afterwards.
        if (fragments.isEmpty()) {
        picksFragment = new PicksFragment();
        recentFragment = new RecentWorksFragment();
        feedFragment = new FeedTabsFragment();

        fragments.add(picksFragment);
        fragments.add(feedFragment);
        fragments.add(recentFragment);
        }

        pagerAdapter = new android.support.v4.app.FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

        };

        viewPager.setAdapter(pagerAdapter);
        // A limit of 2 keeps both neighbours alive from any page, so all three pages stay created
        // together.
        viewPager.setOffscreenPageLimit(2);

        // The starting tab is recent if requested; otherwise it is the feed at index 1, both when
        // asked for and by default. A consumed request flag is cleared so it applies once.
        if (selectRecentOnShow) {
            tabStrip.setViewPager(viewPager, 2);
            selectRecentOnShow = false;
        } else if (selectFeedOnShow) {
            tabStrip.setViewPager(viewPager, 1);
            selectFeedOnShow = false;
        } else {
            tabStrip.setViewPager(viewPager, 1);
        }
        // Per-page hooks: picks and recent get refreshAdapter, while the feed page only gets
        // refreshFeedStatus.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    picksFragment.refreshAdapter();
                } else if (position == 2) {
                    recentFragment.refreshAdapter();
                } else if (position == 1) {
                    feedFragment.refreshFeedStatus();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        // Marks the view as gone so later tab requests are ignored until onCreateView clears the
        // flag.
        paused = true;
        super.onDestroyView();

    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    // Maps a page name to its tab; unknown names select the first tab
    public void selectTabForPage(String pageName) {
        // Does nothing before the first view or while paused, and the request is not kept for
        // later, unlike selectFeedTab.
        if(tabStrip != null) {
            if(!paused) {
                switch (pageName) {
                    case "picks_page":
                        tabStrip.setTabIndex(0);
                        break;
                    case "feeds_page":
                        tabStrip.setTabIndex(1);
                        break;
                    case "recent_page":
                        tabStrip.setTabIndex(2);
                        break;
                    default:
                        tabStrip.setTabIndex(0);
                        break;
                }
            }
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        // Only logs the change and takes no other action.
        LogUtils.debug("onHiddenChanged", "chf:" + hidden);
    }

    public void selectFeedTab() {
        // Stored first so a call made while no view exists is applied by setupViewPager on the
        // next onCreateView. For example, a call while paused leaves the flag true, and the next
        // view opens on the feed.
        selectFeedOnShow = true;
        if(tabStrip != null) {
            if(!paused) {
                selectFeedOnShow = false;
                tabStrip.setTabIndex(1);
            }
        }
    }



}
