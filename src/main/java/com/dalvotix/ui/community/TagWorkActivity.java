/*
 * Shows the page for one tag: a header with cover, description and join count loaded from the
 * server, and a one-tab pager holding a WorkListFragment of that tag's latest works. Without a
 * "tag" extra it finishes at once and skips all setup. Pull-to-refresh goes through the
 * RefreshNotifier singleton: a pull posts a refresh event, and this activity, registered as its
 * Observer, stops the spinner when a refresh-finish event arrives. The app bar offset fades the
 * top bar in and allows pull-to-refresh only while the header is fully expanded. onDestroy
 * disposes the header request and removes the observer.
 */
package com.dalvotix.ui.community;

import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.karaoke.boomsing.R;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.dalvotix.bean.Tag;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.utils.DensityUtils;
import com.dalvotix.common.event.RefreshNotifier;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.ui.MainActivity;
import com.dalvotix.ui.user.TopBarActivity;
import com.dalvotix.view.NavigationTabStrip;
import com.dalvotix.view.twinklingRefreshLayoutSupply.LoadHeaderView;
import com.midenix.songengine.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class TagWorkActivity extends TopBarActivity implements Observer {

    private ImageView coverImage;

    private TextView descText;
    private View moreBox;
    private ImageView moreArrow;
    private View enterButton;
    private TextView titleText;
    private TextView joinCountText;

    private AppBarLayout appBarLayout;

    private NavigationTabStrip tabStrip;
    private ViewPager viewPager;

    private TwinklingRefreshLayout refreshLayout;

    private String tagName;
    private Disposable requestDisposable;
    /**
     * Indexed by pager position. instantiateItem swaps in the instance the pager actually
     * attaches, which may be one the FragmentManager restored, so scroll-to-top reaches the
     * visible fragment.
     */
    private List<WorkListFragment> fragments = new ArrayList<>();
    /**
     * Whether the description currently shows all of its lines rather than three.
     */
    private boolean expanded = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tag_work;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tagName = getIntent().getStringExtra("tag");
        // When the tag is empty, every view field below stays null and the activity finishes.
        if (ValidationUtils.isNonEmptyString(tagName)) {
            topBar.setTitleText(tagName);
            // A tap on the top bar reaches onClick, where its id triggers scroll-to-top.
            topBar.setOnClickListener(this);

            coverImage = (ImageView) findViewById(R.id.cover);
            descText = (TextView) findViewById(R.id.desc);
            titleText = (TextView) findViewById(R.id.title);
            titleText.setText(tagName);
            joinCountText = (TextView) findViewById(R.id.join_count);
            moreBox = findViewById(R.id.more_box);
            moreArrow = (ImageView) findViewById(R.id.more);
            enterButton = findViewById(R.id.enter);
            refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.id_refreshLayout);
            setupRefresh();

            moreBox.setOnClickListener(this);
            enterButton.setOnClickListener(this);

            appBarLayout = (AppBarLayout) findViewById(R.id.appbar_layout);
            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

                // Cached after the first callback: 48 dp converted to pixels.
                private int scrollRange = 0;

                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    if (scrollRange == 0) {
                        scrollRange = DensityUtils.dpToPx(TagWorkActivity.this, 48.0F);
                    }
                    // Alpha is -offset / range. If 48 dp is 144 px, offset 0 gives 0 (hidden), -72
                    // gives 0.5, and -144 gives 1.
                    topBar.setAlpha((float) -verticalOffset / scrollRange);
                    // Pull-to-refresh is on only at offset 0, with the header fully expanded, so a
                    // downward drag on a collapsed header scrolls it open instead.
                    if (verticalOffset >= 0) {
                        refreshLayout.setEnableRefresh(true);
                    } else {
                        refreshLayout.setEnableRefresh(false);
                    }
                }
            });

            tabStrip = (NavigationTabStrip) findViewById(R.id.nts);
            tabStrip.setTitles(new String[]{getString(R.string.sp_new)});

            viewPager = (ViewPager) findViewById(R.id.view_pager);
            setupViewPager();

            loadTagInfo();
        } else {
            finish();
        }
    }

    private void setupRefresh() {
        RefreshNotifier.getInstance().addObserver(this);
        // Only pull-down refresh is allowed: overscroll and load-more are off.
        refreshLayout.setEnableOverScroll(false);
        LoadHeaderView headerView = new LoadHeaderView(this);
        refreshLayout.setHeaderView(headerView);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // The spinner keeps running until a refresh-finish event reaches update.
                RefreshNotifier.getInstance().post(RefreshNotifier.EVENT_TYPE_REFRESH);
            }
        });
    }

    private void loadTagInfo() {
        requestDisposable = ServiceManager.INS.getMideNixService().getTagInfo(tagName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<Tag>() {
                    @Override
                    protected void onResponse(ServerResponse<Tag> tagServerResponse) throws Exception {
                        if (tagServerResponse.getCode() == 0) {
                            Tag tag = tagServerResponse.getData();
                            // Without a cover url the layout's own image stays in place.
                            if (ValidationUtils.isNonEmptyString(tag.getCover())) {
                                Glide.with(TagWorkActivity.this)
                                        .load(tag.getCover())
                                        .placeholder(R.drawable.tag_cover_default)
                                        .into(coverImage);
                            }
                            if (ValidationUtils.isNonEmptyString(tag.getDesc())) {
                                descText.setText(tag.getDesc());
                                // The line count is only correct after the text is laid out, so
                                // the check is posted to run later; the more box appears only for
                                // descriptions over three lines.
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (descText.getLineCount() > 3) {
                                            moreBox.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                            }
                            // Header fields are filled only when the code is 0; errors below are
                            // ignored and leave the header unchanged.
                            joinCountText.setText(getString(R.string.tag_join_count, tag.getJoinCount()));
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable throwable) throws Exception {

                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestDisposable != null) {
            requestDisposable.dispose();
        }
        // Removes the registration made in setupRefresh.
        RefreshNotifier.getInstance().deleteObserver(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == moreBox) {
            if (expanded) {
                // Collapsing returns to three lines; expanding raises the limit to the full line
                // count, and the arrow turns to match.
                descText.setMaxLines(3);
                moreArrow.animate().rotation(0);
            } else {
                descText.setMaxLines(descText.getLineCount());
                moreArrow.animate().rotation(180);
            }
            expanded = !expanded;
        } else if (view == enterButton) {
            // Leaves the tag page by restarting MainActivity.
            ActivityNavigator.restartActivity(this, MainActivity.class);
        } else if (view.getId() == R.id.top_bar) {
            // The current pager index selects the fragment to scroll to top.
            fragments.get(viewPager.getCurrentItem()).scrollToTop();
        }
    }

    private void setupViewPager() {
        WorkListFragment newFragment = new WorkListFragment();
        Bundle newFragmentArgs = new Bundle();
        newFragmentArgs.putString("tag", tagName);
        // Tells the fragment to list this tag's works in "latest" order, which matches the single
        // tab title.
        newFragmentArgs.putString("type", "latest");
        newFragment.setArguments(newFragmentArgs);

        fragments.add(newFragment);

        android.support.v4.app.FragmentPagerAdapter pagerAdapter = new android.support.v4.app.FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                WorkListFragment fragment = (WorkListFragment) super.instantiateItem(container, position);
                fragments.set(position, fragment);
                return fragment;
            }
        };
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
    }

    @Override
    public void update(Observable observable, Object o) {
        // Only the refresh-finish string stops the spinner; other notifications are ignored.
        if (o instanceof String && o.equals(RefreshNotifier.EVENT_TYPE_REFRESH_FINISH)) {
            refreshLayout.finishRefreshing();
        }
    }
}
