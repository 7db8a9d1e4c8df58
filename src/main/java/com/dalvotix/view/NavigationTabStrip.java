/*
 * Lays out one equal-width TextView per title in a horizontal row and keeps one selected tab in
 * step with an attached ViewPager. A tab tap goes through setTabIndex, which selects the tab and
 * moves the pager. A page change comes back through pagerListener into select and is passed on to
 * the screen's own listener. titles, dropDown and expanded are parallel arrays indexed by tab, and
 * updateTitles builds each tab's text from them. setTitles must run before setDropDown or the
 * expand calls, because those arrays start empty.
 */
package com.dalvotix.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tab titles bound to a ViewPager: tapping a title shows its page, and paging selects
 * its title. A tab can carry a drop-down mark that shows whether its menu is open.
 */
public class NavigationTabStrip extends LinearLayout {

    /**
     * These marks are appended, after a space, to a drop-down title: a down-pointing triangle
     * while collapsed and an up-pointing one while expanded.
     */
    private static final String DROP_DOWN_COLLAPSED = " \u25BE";
    private static final String DROP_DOWN_EXPANDED = " \u25B4";

    private String[] titles = new String[0];
    private boolean[] dropDown = new boolean[0];
    private boolean[] expanded = new boolean[0];
    private int tabIndex;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private OnClickTabListener clickTabListener;

    /**
     * This listener is registered on the attached pager. Selection changes only in onPageSelected;
     * the scroll callbacks are just forwarded.
     */
    private final ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Selecting before forwarding means the outside listener already sees getTabIndex at
            // the new page.
            select(position);
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    };

    public NavigationTabStrip(Context context) {
        this(context, null);
    }

    public NavigationTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTitles(String... titles) {
        this.titles = titles;
        // Drop-down marks stay when the titles are renamed in place.
        if (dropDown.length != titles.length) {
            dropDown = new boolean[titles.length];
            expanded = new boolean[titles.length];
        }
        removeAllViews();
        ColorStateList colors = new ColorStateList(
                new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{Color.BLACK, Color.GRAY});
        for (int i = 0; i < titles.length; i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(colors);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click listener runs before the selection changes, so getTabIndex inside
                    // it still returns the previous tab.
                    if (clickTabListener != null) {
                        clickTabListener.onTabClick(index);
                    }
                    setTabIndex(index);
                }
            });
            // Width 0 with weight 1 splits the row equally among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // The old index is kept but clamped to the last tab, or to 0 when there are no titles. For
        // example, index 4 with three titles selects 2.
        select(Math.min(tabIndex, Math.max(titles.length - 1, 0)));
    }

    /**
     * One flag per tab, in tab order: 1 gives that tab a drop-down mark, starting collapsed.
     */
    public void setDropDown(int... flags) {
        // Flags past the tab count are ignored, and tabs with no flag keep their current state.
        for (int i = 0; i < flags.length && i < dropDown.length; i++) {
            dropDown[i] = flags[i] != 0;
            expanded[i] = false;
        }
        updateTitles();
    }

    public void setDropDownExpanded(int index) {
        // There is no bounds check, so index must be below the number of titles or the array
        // access throws.
        expanded[index] = true;
        updateTitles();
    }

    public void setDropDownCollapsed(int index) {
        expanded[index] = false;
        updateTitles();
    }

    public void setViewPager(ViewPager viewPager) {
        setViewPager(viewPager, viewPager.getCurrentItem());
    }

    public void setViewPager(ViewPager viewPager, int index) {
        // The strip detaches from any previous pager first, so that pager's page changes stop
        // reaching it.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pagerListener);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(pagerListener);
        setTabIndex(index);
    }

    public void setViewPagerWithIndex(ViewPager viewPager, int index) {
        setViewPager(viewPager, index);
    }

    public int getTabIndex() {
        return tabIndex;
    }

    public void setTabIndex(int index) {
        select(index);
        // The pager only moves when it shows another page, so tapping the current tab causes no
        // page change.
        if (viewPager != null && viewPager.getCurrentItem() != index) {
            viewPager.setCurrentItem(index);
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setOnClickTabListener(OnClickTabListener listener) {
        this.clickTabListener = listener;
    }

    private void select(int index) {
        tabIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
        updateTitles();
    }

    private void updateTitles() {
        // The loop stops at the shorter of the tab views and the titles.
        for (int i = 0; i < getChildCount() && i < titles.length; i++) {
            String mark = dropDown[i] ? (expanded[i] ? DROP_DOWN_EXPANDED : DROP_DOWN_COLLAPSED) : "";
            ((TextView) getChildAt(i)).setText(titles[i] + mark);
        }
    }

    public interface OnClickTabListener {
        void onTabClick(int index);
    }
}
