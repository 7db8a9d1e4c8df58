/*
 * Builds the rankings screen: a ViewPager of ranking fragments under a NavigationTabStrip, with a
 * country drop-down tied to the country tab. With isBoomsingBuild the pages are country and
 * rising. With only isGaaoplusBuild they are global and rising, with no drop-down. With neither
 * flag they are global, country and rising. Picking a country makes the country fragment reload,
 * reading the pick back through its CountrySupplier, and titles are rebuilt so the tab shows the
 * chosen name. Touching its list, tapping another tab or changing page closes the drop-down.
 */
package com.dalvotix.ui.community;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.karaoke.boomsing.R;
import com.dalvotix.MainApplication;
import com.dalvotix.base.BaseFragment;
import com.dalvotix.bean.Nationalitie;
import com.dalvotix.common.CommonUtils;
import com.dalvotix.common.MideNixLocationManager;
import com.dalvotix.view.DropDownView.DropDownView;
import com.dalvotix.view.NavigationTabStrip;

import java.util.ArrayList;
import java.util.List;

public class RankTabsFragment extends BaseFragment {

    private NavigationTabStrip tabStrip;
    private ViewPager viewPager;

    private WorldRankListFragment worldFragment;
    /**
     * Stays null when isGaaoplusBuild is set, since setupPages then creates no country page.
     */
    private CountryRankFragment countryFragment;
    private RankingFragment risingFragment;

    private DropDownView countryDropDown;

    private android.support.v4.app.FragmentPagerAdapter pagerAdapter;

    /**
     * Filled by setupPages. Its order is the page order, which the tab indices below and the
     * titles in updateTitles must follow.
     */
    private List<Fragment> fragments = new ArrayList<>();

    // index of the country tab, depending on the tab layout
    public static int globalCountryTabIndex = 1;
    /**
     * Used when isBoomsingBuild puts the country page first; otherwise the country page sits at
     * globalCountryTabIndex.
     */
    public static int countryTabIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ranklist_home_fragment, container, false);

        viewPager = view.findViewById(R.id.id_viewpager);
        tabStrip = view.findViewById(R.id.nts);

        // Runs before the drop-down is looked up, so the country title falls back to the generic
        // string unless countryDropDown already holds a selection.
        updateTitles();
        if (MainApplication.isBoomsingBuild) {
            countryDropDown = view.findViewById(R.id.id_draweeView);
            countryDropDown.setColumns(2);
            countryDropDown.setLocation(0);

            List<Nationalitie> list = CommonUtils.getNationalities();
            countryDropDown.setList(list);
            countryDropDown.setOnSelectedListener(new DropDownView.OnSelectedListener() {
                @Override
                public void onSelected(Nationalitie nationalitie) {
                    // onRetry shows loading and calls refreshRanks, which reads the drop-down's
                    // current selection through the supplier rather than using this argument.
                    // countryFragment is assigned by setupPages, which runs later in this method
                    // but before any pick can be made.
                    countryFragment.onRetry();
                    closeCountryDropDown();
                    updateTitles();
                }
            });
            countryDropDown.setSelectedCountry(getDefaultCountry());
            tabStrip.setDropDown(1, 0);
            tabStrip.setOnClickTabListener(new NavigationTabStrip.OnClickTabListener() {
                @Override
                public void onTabClick(int position) {
                    // In both layouts, tapping the country tab toggles the drop-down and its tab's
                    // expanded mark, and any other tab closes it. The index given to
                    // setDropDownExpanded is that layout's country tab index.
                    if (position == countryTabIndex) {
                        if (countryDropDown.isShowing()) {
                            closeCountryDropDown();
                        } else {
                            countryDropDown.show();
                            tabStrip.setDropDownExpanded(0);
                        }

                    } else {
                        closeCountryDropDown();
                    }

                }
            });
        } else if (!MainApplication.isGaaoplusBuild) {
            countryDropDown = view.findViewById(R.id.id_draweeView);
            countryDropDown.setColumns(3);
            countryDropDown.setLocation(1);

            List<Nationalitie> list = CommonUtils.getNationalities();
            countryDropDown.setList(list);
            countryDropDown.setOnSelectedListener(new DropDownView.OnSelectedListener() {
                @Override
                public void onSelected(Nationalitie nationalitie) {
                    countryFragment.onRetry();
                    closeCountryDropDown();
                    updateTitles();
                }
            });
            countryDropDown.setSelectedCountry(getDefaultCountry());
            tabStrip.setDropDown(0, 1, 0);
            tabStrip.setOnClickTabListener(new NavigationTabStrip.OnClickTabListener() {
                @Override
                public void onTabClick(int position) {
                    if (position == globalCountryTabIndex) {
                        if (countryDropDown.isShowing()) {
                            closeCountryDropDown();
                        } else {
                            countryDropDown.show();
                            tabStrip.setDropDownExpanded(1);
                        }

                    } else {
                        closeCountryDropDown();
                    }

                }
            });
        }


        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Moving to any page other than the country page closes the drop-down. In the
                // isGaaoplusBuild build this also runs with no drop-down, which
                // closeCountryDropDown allows.
                if (MainApplication.isBoomsingBuild) {
                    if (position != countryTabIndex)
                        closeCountryDropDown();
                } else {
                    if (position != globalCountryTabIndex)
                        closeCountryDropDown();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        setupPages();


        return view;
    }

    /**
     * Works with no drop-down, since hide is skipped when countryDropDown is null. The collapse
     * uses index 0 under isBoomsingBuild and 1 otherwise, the country tab's position in each
     * layout.
     */
    private void closeCountryDropDown() {
        if (countryDropDown != null)
            countryDropDown.hide();

        if (MainApplication.isBoomsingBuild)
            tabStrip.setDropDownCollapsed(0);
        else
            tabStrip.setDropDownCollapsed(1);
    }

    /**
     * The title count must match the pages from setupPages: two for isGaaoplusBuild or
     * isBoomsingBuild, three otherwise. The country title is the drop-down's selected name, or the
     * generic country string when there is no drop-down or no selection. Nothing happens while
     * tabStrip is null.
     */
    private void updateTitles() {
        if (tabStrip != null) {
            String[] titles;
            if(MainApplication.isGaaoplusBuild) {
                titles  = new String[]{getResources().getString(R.string.sp_chart_global),
                        getResources().getString(R.string.sp_chart_rising)};
            }else if (MainApplication.isBoomsingBuild) {
                titles = new String[]{countryDropDown != null && countryDropDown.getSelectedCountry() != null ?
                        countryDropDown.getSelectedCountry().getName() :
                        getResources().getString(R.string.sp_chart_country),
                        getResources().getString(R.string.sp_chart_rising)};
            } else {
                titles = new String[]{getResources().getString(R.string.sp_chart_global),
                        countryDropDown != null && countryDropDown.getSelectedCountry() != null ?
                                countryDropDown.getSelectedCountry().getName() :
                                getResources().getString(R.string.sp_chart_country),
                        getResources().getString(R.string.sp_chart_rising)};
            }
            tabStrip.setTitles(titles);
        }
    }

    private void setupPages() {
        // The list is filled only while empty, so a recreated view reuses the same child fragments
        // instead of adding them twice. The pager adapter itself is rebuilt on each call.
        if (fragments.isEmpty()) {
        worldFragment = new WorldRankListFragment();
        if(!MainApplication.isBoomsingBuild)
            fragments.add(worldFragment);

        if(!MainApplication.isGaaoplusBuild) {
            countryFragment = new CountryRankFragment();
            countryFragment.setTouchListener(new BaseRankListFragment.TouchListener() {
                @Override
                public void onTouched() {
                    closeCountryDropDown();
                }
            });
            countryFragment.setCountrySupplier(new CountryRankFragment.CountrySupplier() {
                @Override
                public Nationalitie getCountry() {
                    // Read at request time, so the country fragment loads for the drop-down's
                    // current pick.
                    return countryDropDown.getSelectedCountry();
                }
            });
            fragments.add(countryFragment);
        }
        risingFragment = new RankingFragment();
        fragments.add(risingFragment);
        }

        pagerAdapter = new android.support.v4.app.FragmentPagerAdapter(getChildFragmentManager()) {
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
        // With at most three pages, a limit of 2 keeps every page created, so each ranking starts
        // loading when the pager is first shown rather than on its first visit.
        viewPager.setOffscreenPageLimit(2);
        tabStrip.setViewPager(viewPager);
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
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

    /**
     * Looks up the location manager's display name among the nationality short codes, then retries
     * with "NG". Returns null when neither is in the list.
     */
    private Nationalitie getDefaultCountry() {
        List<Nationalitie> nationalities = CommonUtils.getNationalities();
        Nationalitie country = findCountry(nationalities, MideNixLocationManager.getInstance().getDisplayName());
        if (country == null) {
            country = findCountry(nationalities, "NG");
        }
        return country;
    }

    /**
     * Linear scan that returns the first entry whose short code equals shortX, or null.
     */
    private Nationalitie findCountry(List<Nationalitie> nationalities, String shortX) {
        for (Nationalitie nationalitie : nationalities) {
            if (nationalitie.getShortX().equals(shortX)) {
                return nationalitie;
            }
        }
        return null;
    }
}
