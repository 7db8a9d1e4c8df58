package com.dalvotix.ui.feed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.karaoke.boomsing.R;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.ui.community.CommentsFragment;
import com.dalvotix.ui.community.FavouritesFragment;
import com.dalvotix.ui.community.FollowedFeedsFragment;
import com.dalvotix.ui.community.MessagesRecommendActivity;
import com.dalvotix.view.NavigationTabStrip;

import java.util.Arrays;
import java.util.List;

/**
 * The messages tab: chats, then the comments, likes, new followers and gifts the user received,
 * one page each under a tab strip, and above them the editors' recommendations, a screen of
 * their own. selectPage opens one of the pages by name, at once or as soon as the pages exist.
 */
public class NotificationFragment extends Fragment {

    public static String pageChat = "chatsPage";
    public static String pageComment = "commentsPage";
    public static String pageFavourite = "favouritesPage";
    public static String pageFollower = "followersPage";
    public static String pageGift = "giftsPage";

    /** Page names in page order. */
    private static final List<String> PAGES = Arrays.asList(pageChat, pageComment, pageFavourite, pageFollower, pageGift);

    /**
     * The comment list keeps one of these from its host and calls nothing on it.
     */
    public interface NotificationListener {
    }

    private NavigationTabStrip tabStrip;
    private int pendingIndex = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification, container, false);
        final Fragment[] pages = {new ImFragment(), new CommentsFragment(), new FavouritesFragment(),
                new FollowedFeedsFragment(), new GiftFeedFragment()};
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        viewPager.setOffscreenPageLimit(pages.length - 1);
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
        tabStrip = (NavigationTabStrip) view.findViewById(R.id.nts);
        tabStrip.setTitles(getString(R.string.sp_tab_chats), getString(R.string.sp_tab_comments),
                getString(R.string.sp_tab_likes), getString(R.string.sp_tab_followers),
                getString(R.string.sp_tab_gifts));
        tabStrip.setViewPager(viewPager, Math.max(pendingIndex, 0));
        pendingIndex = -1;
        view.findViewById(R.id.id_recommend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.startActivity(getContext(), MessagesRecommendActivity.class);
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        tabStrip = null;
    }

    /**
     * An unknown name opens the chats.
     */
    public void selectPage(String page) {
        int index = Math.max(PAGES.indexOf(page), 0);
        if (tabStrip != null) {
            tabStrip.setTabIndex(index);
        } else {
            pendingIndex = index;
        }
    }
}
