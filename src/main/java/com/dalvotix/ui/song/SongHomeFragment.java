/*
 * Shows a three-tab pager for song book, accompaniment and local records, bound to a tab strip,
 * with a search box that opens the search screen. Each onCreateView builds new child fragments,
 * gives them to a FragmentPagerAdapter on the child fragment manager, and then binds the tab strip
 * to the pager. navIndex is saved to the instance state and restored on recreation, falling back
 * to 0. A request to show the local record tab either switches at once or is parked in
 * tabSwitchPending until the next onCreateView consumes it.
 */
package com.dalvotix.ui.song;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.dalvotix.common.recommend.FlagStore;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.view.NavigationTabStrip;
import com.midenix.songengine.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class SongHomeFragment extends Fragment implements View.OnClickListener {
    private List<Fragment> fragmentList = new ArrayList<>();
    private ViewPager viewPager;
    private NavigationTabStrip tabStrip;
    private FragmentPagerAdapter pagerAdapter;
    private SparseArrayCompat<Fragment> fragments;
    private ImageView searchImage;
    private TextView searchText;
    private LinearLayout searchBox;
    /**
     * Tab index kept across recreation under "SongHomeNav"; -1 means nothing saved yet, and
     * onCreateView turns it into 0.
     */
    private int navIndex = -1;

    /**
     * viewDestroyed is set by onDestroyView() and cleared when the view is built. tabSwitchPending holds a
     * local-record request that arrived while no tab strip existed or the view was destroyed.
     */
    private boolean viewDestroyed;
    private boolean tabSwitchPending;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written so that onCreateView can read it back from savedInstanceState after the fragment
        // is recreated.
        outState.putInt("SongHomeNav", navIndex);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.song_home_fragment, container, false);

        searchImage = (ImageView)view. findViewById(R.id.id_searchImage);
        searchText = (TextView)view. findViewById(R.id.id_searchText);
        searchBox = (LinearLayout)view. findViewById(R.id.search_box);

        viewPager = (ViewPager) view.findViewById(R.id.songViewPager);
        // With three pages, a limit of 2 keeps every page attached from any position; from page 0,
        // pages 1 and 2 are both within reach.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabStrip = (NavigationTabStrip) view.findViewById(R.id.nts);
        // Title order must match the keys 0, 1 and 2 that initFragments uses, because the tab
        // index equals the pager position.
        tabStrip.setTitles(
                getResources().getString(R.string.sp_song_book),
                getResources().getString(R.string.sp_accompaniment),
                getResources().getString(R.string.sp_local_record)
        );
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                LogUtils.debug("position_", "" + position);
                if (navIndex == 0) {
                    // leaving the song book tab clears the new-user flags
                    if (position != 0) {
                        FlagStore.getInstance().setFlag("user_new_nextday", false);
                        FlagStore.getInstance().setFlag("user_new_30day", false);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });

        this.searchImage.setOnClickListener(this);
        this.searchBox.setOnClickListener(this);
        this.searchText.setOnClickListener(this);
        // Must run before initPagerAdapter, because the adapter reads the fragments map to answer
        // getItem and getCount.
        initFragments();
        // A saved value wins; with no saved state, or a saved -1, the check below sets navIndex to
        // 0.
        if (savedInstanceState != null) {
            navIndex = savedInstanceState.getInt("SongHomeNav", -1);
        }
        if (navIndex == -1) {
            navIndex = 0;
        }
        initPagerAdapter();

        // Consumes a local-record request made while the view was missing, so the strip starts on
        // tab 2 instead of the default tab.
        if (tabSwitchPending) {
            tabSwitchPending = false;
            tabStrip.setViewPagerWithIndex(viewPager, 2);
        } else {
            tabStrip.setViewPager(viewPager);
        }
        // Marks the view as live, so later showLocalRecordTab calls switch tabs directly instead
        // of deferring.
        viewDestroyed = false;
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Map keys are the pager positions, so getItem(2) returns the local record page; new instances
     * are created on every call.
     */
    private void initFragments () {
        fragments = new SparseArrayCompat<>(3);
        Fragment songBookFragment = new SongBookFragment();

        Fragment localAccompanimentFragment = new LocalAccompanimentFragment();
        Fragment localRecordFragment = new LocalRecordFragment();
        fragments.put(0, songBookFragment);
        fragments.put(1, localAccompanimentFragment);
        fragments.put(2, localRecordFragment);
    }

    @Override
    public void onClick (View v) {
        // All three search views share this handler and open the same search activity.
        if (v.getId() == R.id.id_searchImage || v.getId() == R.id.id_searchText || v.getId() == R.id.search_box) {
            ActivityNavigator.startActivity(getActivity(), SearchActivity.class);
        }
    }

    private void initPagerAdapter() {
        // Pages are served from the fragments built in initFragments and held by the child
        // manager, so they live and die with this fragment.
        pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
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
    }

    /**
     * Sets the pending flag first, then clears it and switches at once if a live tab strip exists;
     * otherwise the flag stays set for the next onCreateView.
     */
    public void showLocalRecordTab(Context context, Bundle bundle) {
        tabSwitchPending = true;
        if (tabStrip != null && !viewDestroyed) {
            tabSwitchPending = false;
            tabStrip.setTabIndex(2);
        }
    }

    @Override
    public void onDestroyView() {
        // Once this is set, showLocalRecordTab defers instead of touching the old tab strip.
        viewDestroyed = true;
        super.onDestroyView();
    }
}
