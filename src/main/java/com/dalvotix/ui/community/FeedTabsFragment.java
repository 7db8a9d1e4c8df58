/*
 * Shows the feed page as one of two child fragments swapped inside R.id.id_following: the
 * following feed and the recommended-users list. Both children report through PageStateListener.
 * An empty report swaps to recommendations and a loaded report swaps back to following, and each
 * swap logs an analytics event. An UploadListenView above the list shows public local uploads and
 * opens the share page for an uploaded work. Sharing is allowed only while this fragment is
 * resumed, visible and under MainActivity's community tab. Child fragments are tagged through
 * tabTag so instances restored by the child manager are reused rather than duplicated.
 */
package com.dalvotix.ui.community;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.karaoke.boomsing.R;
import com.dalvotix.base.BaseFragment;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.common.AnalyticsTracker;
import com.dalvotix.ui.MainActivity;
import com.dalvotix.ui.song.ShareSelectActivity;
import com.dalvotix.uploads.LocalRecordUploadService;
import com.dalvotix.view.UploadListenView;
import com.midenix.songengine.utils.LogUtils;

public class FeedTabsFragment extends BaseFragment {
    /**
     * Keys for fragmentHolder and for tags. With tabTag, 0x101 (257) gives "tab_257following" and
     * 0x102 (258) gives "tab_258following".
     */
    public static int FOLLOWING_TAB = 0x101;
    public static int RECOMMEND_TAB = 0X102;
    /**
     * Child currently on screen. It is null until the first switchTab, which decides which branch
     * switchTab takes.
     */
    private Fragment currentFragment = null;

    private FollowingFeedFragment followingFragment;
    private RecommendUsersFragment recommendFragment;
    private android.support.v4.app.FragmentManager fragmentManager;
    /**
     * Maps a tab key to the fragment to show when the child manager has nothing under that tab's
     * tag.
     */
    private android.support.v4.util.SparseArrayCompat<Fragment> fragmentHolder;
    private UploadListenView listenView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        // One of the three conditions read by isSharingEnabled.
        resumed = true;
        LogUtils.debug(FeedTabsFragment.class.getSimpleName(), "onResume resumed: " + resumed + ", userVisible: " + userVisible + ", tabVisible:" + isCommunityTabSelected());
    }

    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        userVisible = isVisible;
        LogUtils.debug(FeedTabsFragment.class.getSimpleName(), "onResume resumed: " + resumed + ", userVisible: " + userVisible + ", tabVisible:" + isCommunityTabSelected());
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        LogUtils.debug(FeedTabsFragment.class.getSimpleName(), "onResume resumed: " + resumed + ", userVisible: " + userVisible + ", tabVisible:" + isCommunityTabSelected());
    }

    private boolean isCommunityTabSelected() {
        // The cast assumes the host activity is MainActivity, and a different host throws
        // ClassCastException. When detached (null activity) the result is false.
        MainActivity activity = (MainActivity) getActivity();
        return activity != null && activity.isTabSelected(MainActivity.TAB_COMMUNITY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.community_following_home, container, false);

        listenView = (UploadListenView)view.findViewById(R.id.upload_listen_view);
        listenView.setFragmentManager(getChildFragmentManager());
        listenView.setIsPrivate(false);
        listenView.setListener(new UploadListenView.UploadListener() {
            @Override
            public boolean shouldShowRecord(LocalRecordUploadService.RecordHolder recordHolder) {
                // Private records are never shown here, whatever recordsVisible holds.
                return recordsVisible && !recordHolder.privacy;
            }

            @Override
            public boolean isSharingEnabled() {
                // Sharing needs all three at once: resumed, visible to the user, and the
                // community tab selected in MainActivity.
                return resumed && userVisible && isCommunityTabSelected();
            }

            @Override
            public void onRecordUpdated(LocalRecordUploadService.RecordHolder recordHolder) {
                // The uploaded work opens the page that shares its link.
                Bundle bundle = new Bundle();
                bundle.putSerializable("workDetails", recordHolder.work);
                ActivityNavigator.startActivity(getActivity(), ShareSelectActivity.class, bundle);
            }
        });
        fragmentManager = getChildFragmentManager();
        // A fragment already restored by the child manager under its tag is reused, and a fresh
        // instance is made only if none is found.
        followingFragment = (FollowingFeedFragment) fragmentManager.findFragmentByTag(tabTag(FOLLOWING_TAB));
        if (followingFragment == null)
            followingFragment = new FollowingFeedFragment();
        recommendFragment = (RecommendUsersFragment) fragmentManager.findFragmentByTag(tabTag(RECOMMEND_TAB));
        if (recommendFragment == null)
            recommendFragment = new RecommendUsersFragment();
        fragmentHolder = new android.support.v4.util.SparseArrayCompat<>(2);
        fragmentHolder.put(FOLLOWING_TAB, followingFragment);
        fragmentHolder.put(RECOMMEND_TAB, recommendFragment);
        // An empty following feed brings up recommendations, and a loaded one brings the feed
        // back.
        followingFragment.setPageListener(new FollowingFeedFragment.PageStateListener() {
            @Override
            public void onPageEmpty() {
                switchTab(RECOMMEND_TAB);
                AnalyticsTracker.logEvent("feed_no_page_open");
            }

            @Override
            public void onPageLoaded() {
                switchTab(FOLLOWING_TAB);
                AnalyticsTracker.logEvent("feed_page_open");
            }
        });
        // The recommendations list reports through the same interface with the same mapping, so it
        // can also hand the page back to the following feed.
        recommendFragment.setListener(new FollowingFeedFragment.PageStateListener() {
            @Override
            public void onPageEmpty() {
                switchTab(RECOMMEND_TAB);
                AnalyticsTracker.logEvent("feed_no_page_open");
            }

            @Override
            public void onPageLoaded() {
                switchTab(FOLLOWING_TAB);
                AnalyticsTracker.logEvent("feed_page_open");
            }
        });
        // Every view creation starts on the following tab and logs the open event, before either
        // child has reported.
        switchTab(FOLLOWING_TAB);
        AnalyticsTracker.logEvent("feed_page_open");
        return view;
    }


    private boolean recordsVisible = true;
    private boolean resumed = false;
    private boolean userVisible = false;


    @Override
    public void onHiddenChanged(boolean hidden) {
        // Coming back into view asks the following feed to re-check whether it needs to reload.
        if (!hidden) {
            refreshFeed();
        }
    }

    /**
     * Also called by the community home screen whenever a page other than the feed is selected.
     */
    public void refreshFeed() {
        if (followingFragment != null)
            followingFragment.refreshIfNeeded();
    }


    private String tabTag(int tabIndex) {
        return "tab_" + tabIndex + "following";
    }

    private void updateFragmentHolder(int tabIndex) {
        // Keeps the holder entry equal to what is on screen, so a later lookup by key without a
        // tagged fragment returns that instance. currentFragment must be set before this runs.
        if (!currentFragment.equals(fragmentHolder.get(tabIndex))) {
            fragmentHolder.remove(tabIndex);
            fragmentHolder.put(tabIndex, currentFragment);
        }
    }

    /**
     * Three cases. With no current child, the target is added or shown. With a different current
     * tag, the current child is hidden and the target is added or shown. With the same tag, the
     * child is shown if hidden or re-added if not added. Example: following is showing and
     * switchTab(0x102) runs, so following is hidden, "tab_258following" is looked up and, if
     * absent, recommendFragment from the holder is added.
     */
    private void switchTab(int tabIndex) {
        if (currentFragment != null) {
            if (!(currentFragment.getTag() != null && currentFragment.getTag().equals(tabTag(tabIndex)))) {
                // commitAllowingStateLoss lets the swap happen from network callbacks even after
                // state is saved. The price is that such a transaction is not kept if the state is
                // later restored.
                fragmentManager.beginTransaction().hide(currentFragment).commitAllowingStateLoss();
                Fragment nextFragment = fragmentManager.findFragmentByTag(tabTag(tabIndex));
                if (nextFragment == null) {
                    nextFragment = fragmentHolder.get(tabIndex);
                }
                currentFragment = nextFragment;
                if (!currentFragment.isAdded()) {
                    attachFragment(fragmentManager, currentFragment, tabTag(tabIndex));
                } else {
                    showFragment(fragmentManager, currentFragment);
                }
                updateFragmentHolder(tabIndex);
            } else {
                if (currentFragment.isAdded()) {
                    if (currentFragment.isHidden()) {
                        showFragment(fragmentManager, currentFragment);
                    }
                } else {
                    attachFragment(fragmentManager, currentFragment, tabTag(tabIndex));
                }
                updateFragmentHolder(tabIndex);
            }
        } else {
            Fragment nextFragment = fragmentManager.findFragmentByTag(tabTag(tabIndex));
            if (nextFragment == null) {
                nextFragment = fragmentHolder.get(tabIndex);
            }
            currentFragment = nextFragment;
            if (!currentFragment.isAdded()) {
                attachFragment(fragmentManager, currentFragment, tabTag(tabIndex));
            } else {
                showFragment(fragmentManager, currentFragment);
            }
            updateFragmentHolder(tabIndex);
        }
    }

    private void showFragment(android.support.v4.app.FragmentManager supportFragmentManager, Fragment targetFragment) {
        supportFragmentManager.beginTransaction()
                .show(targetFragment).commitAllowingStateLoss();
    }

    private void attachFragment(android.support.v4.app.FragmentManager supportFragmentManager, Fragment targetFragment, String tag) {
        // Both commits are queued in order, so any earlier registration of the fragment is removed
        // before it is added under the new tag in R.id.id_following.
        supportFragmentManager.beginTransaction()
                .remove(targetFragment).commitAllowingStateLoss();
        supportFragmentManager.beginTransaction()
                .add(R.id.id_following, targetFragment, tag)
                .commitAllowingStateLoss();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The upload view is released with the view that owns it, after the base teardown.
        listenView.release();
    }

    public void refreshFeedStatus() {
        // The community home screen calls this when the feed page is selected, and it forwards to
        // the following feed's onLoadComplete.
        if (followingFragment != null)
            followingFragment.onLoadComplete();
    }


}
