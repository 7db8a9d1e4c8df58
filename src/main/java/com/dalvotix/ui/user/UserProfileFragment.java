/*
 * Abstract profile screen shared by a user's own page and other users' pages, with isSelfProfile
 * telling them apart. onCreateView inflates the subclass layout, binds the views and builds four
 * tabs in a ViewPager. It then registers an observer on the shared EventNotifier, which
 * onDestroyView removes, and ties app bar scrolling to the pull-to-refresh header and a fading
 * mask before handing the root to initViews. Subclasses push data through bindUser, which fills
 * the header, passes work counts to the tab fragments and then calls onDataLoaded. A pull calls
 * onRefreshRequested, and the subclass ends it with finishRefresh.
 */
package com.dalvotix.ui.user;

import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.karaoke.boomsing.R;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.dalvotix.MainApplication;
import com.dalvotix.bean.VerifiedBean;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.common.CommonUtils;
import com.dalvotix.common.event.EventNotifier;
import com.dalvotix.ormlite.model.User;
import com.dalvotix.ui.community.FansActivity;
import com.dalvotix.ui.community.InterestsActivity;
import com.dalvotix.ui.user.album.AlbumsFragment;
import com.dalvotix.ui.user.album.UserAlbumsFragment;
import com.dalvotix.ui.user.presenter.MyCollabsFragment;
import com.dalvotix.utils.DensityUtils;
import com.dalvotix.utils.MiscUtils;
import com.dalvotix.utils.ScreenUtil;
import com.dalvotix.view.NavigationTabStrip;
import com.dalvotix.view.twinklingRefreshLayoutSupply.LoadHeaderView;
import com.midenix.songengine.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public abstract class UserProfileFragment extends Fragment implements View.OnClickListener {

    /**
     * Read when the tabs are first built, so it has to be set before onCreateView for the tab
     * fragments to receive it. getTargetUserId prefers it over user.getId().
     */
    public String userId;
    public User user;

    public ViewPager viewPager;
    public TwinklingRefreshLayout refreshLayout;

    /**
     * Outlives each view: setupTabs fills it only while it is empty, so a recreated view reuses
     * the same fragment instances with a new adapter.
     */
    public List<Fragment> fragments = new ArrayList<>();
    public android.support.v4.app.FragmentPagerAdapter pagerAdapter;
    public UserActivityFragment activityFragment;
    public UserUploadsFragment worksFragment;
    public MyCollabsFragment collabsFragment;
    public AlbumsFragment albumsFragment;
    public UserAlbumsFragment userAlbumsFragment;

    public Observer userObserver;
    public boolean viewDestroyed = false;
    public boolean pageArgsPending = false;

    public ImageView avatarView;
    public ImageView coverImage;
    public TextView followersText;
    public TextView followingText;
    public TextView viewsText;

    public TextView nicknameText;
    public RelativeLayout infoContainer;

    public TextView birthText;
    public ImageView sexIcon;
    public TextView signText;

    public LinearLayout verifiedLayout;
    public TextView verifiedText;

    public ImageView wealthLevelIcon;
    public ImageView singerLevelIcon;

    public RelativeLayout maskLayout;
    public TextView maskNicknameText;
    public RelativeLayout coverWrapLayout;
    public RelativeLayout fansLayout;
    public RelativeLayout interestsLayout;
    public CoordinatorLayout coordinatorLayout;
    public AppBarLayout appBarLayout;
    public NavigationTabStrip tabStrip;
    public Bundle extraArgs;
    /**
     * Zero means not yet computed; updateMaskAlpha sets it on first use to 100dp in pixels.
     */
    public int maskFadeDistance = 0;
    public View locationBox;
    public TextView locationText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getLayoutId(), container, false /* attachToRoot */);
        // The order matters: bindViews must run first because the observer, app bar listener, min
        // height and refresh setup below all use bound views, and initViews runs last so
        // subclasses see everything in place.
        bindViews(root);
        registerUserObserver();
        setupAppBarListener();
        // Keeps the collapsed info area at least the status bar plus 44dp tall, e.g. a 72 px
        // status bar at 3x density gives 72 + 132 = 204 px.
        infoContainer.setMinimumHeight(ScreenUtil.getStatusBarHeightCompat(getContext()) + DensityUtils.dp2px(getContext(), 44));
        setupRefreshLayout();
        initViews(root);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the observer added in onCreateView so the notifier stops calling onUserChanged
        // once the views are gone; each new view registers a fresh one.
        if (userObserver != null) {
            EventNotifier.getInstance().deleteObserver(userObserver);
        }
    }

    /**
     * The inflated layout must contain every id bindViews looks up, since the results are cast and
     * used with no null checks.
     */
    abstract int getLayoutId();

    /**
     * Decides which tabs get the userId arguments, which albums fragment is built and shown on
     * page 3, and whether an empty location row stays visible.
     */
    abstract boolean isSelfProfile();

    private void bindViews(View root) {
        viewPager = (ViewPager) root.findViewById(R.id.myViewPager);
        avatarView = (ImageView) root.findViewById(R.id.id_avatar);
        coverImage = (ImageView) root.findViewById(R.id.id_fullCoverImage);
        coverWrapLayout = (RelativeLayout) root.findViewById(R.id.id_fullCoverImageWrap);
        followersText = (TextView) root.findViewById(R.id.id_followers);
        followingText = (TextView) root.findViewById(R.id.id_followerings);
        viewsText = (TextView) root.findViewById(R.id.id_views);
        nicknameText = (TextView) root.findViewById(R.id.id_nickname);
        infoContainer = (RelativeLayout) root.findViewById(R.id.id_infoContainer);
        birthText = (TextView) root.findViewById(R.id.id_birth);
        sexIcon = (ImageView) root.findViewById(R.id.id_sex);
        signText = (TextView) root.findViewById(R.id.id_sign);
        fansLayout = (RelativeLayout) root.findViewById(R.id.id_fans_con);
        interestsLayout = (RelativeLayout) root.findViewById(R.id.id_interest_con);
        tabStrip = (NavigationTabStrip) root.findViewById(R.id.nts);
        maskLayout = (RelativeLayout) root.findViewById(R.id.id_mask_rl);
        maskNicknameText = (TextView) root.findViewById(R.id.id_mask_nickname);
        appBarLayout = (AppBarLayout) root.findViewById(R.id.id_appbarlayout);
        coordinatorLayout = (CoordinatorLayout) root.findViewById(R.id.id_coordinator);
        refreshLayout = (TwinklingRefreshLayout) root.findViewById(R.id.id_refreshLayout);
        singerLevelIcon = (ImageView) root.findViewById(R.id.singer_level);
        wealthLevelIcon = (ImageView) root.findViewById(R.id.wealth_level);
        locationBox = root.findViewById(R.id.location_box);
        locationText = (TextView) root.findViewById(R.id.location);

        verifiedLayout = (LinearLayout) root.findViewById(R.id.id_verifiedLl);
        verifiedText = (TextView) root.findViewById(R.id.id_verified_tv);

        // Needs viewPager and tabStrip, so it must come after they are bound.
        setupTabs();

        // Reset for every new view, so updatePageArgs can use the tab strip again.
        viewDestroyed = false;
        nicknameText.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        fansLayout.setOnClickListener(this);
        interestsLayout.setOnClickListener(this);
        root.findViewById(R.id.singer_level_box).setOnClickListener(this);
        root.findViewById(R.id.wealth_level_box).setOnClickListener(this);
        verifiedText.setOnClickListener(this);
    }

    private void registerUserObserver() {
        // Kept in a field so onDestroyView can remove the same instance.
        userObserver = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                onUserChanged(o, arg);
            }
        };
        EventNotifier.getInstance().addObserver(userObserver);
    }

    private void setupAppBarListener() {
        // 设置appbar监听
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // AppBarLayout reports 0 when fully expanded and negative values while collapsing,
                // so pull-to-refresh is allowed only at the very top; over-scroll stays off either
                // way.
                if (verticalOffset >= 0) {
                    refreshLayout.setEnableRefresh(true);
                    refreshLayout.setEnableOverScroll(false);
                } else {
                    refreshLayout.setEnableRefresh(false);
                    refreshLayout.setEnableOverScroll(false);
                }
                updateMaskAlpha(verticalOffset);
                // Subclasses get the raw offset and the full range, e.g. -300 with a range of 600
                // means half collapsed.
                onAppBarOffset(verticalOffset, appBarLayout.getTotalScrollRange());
            }
        });
    }

    abstract void onAppBarOffset(int offset, int maxRange);

    private void setupRefreshLayout() {
        LoadHeaderView headerView = new LoadHeaderView(getContext());
        // Opaque white in ARGB for the loading header.
        headerView.setForegroundColor(0xFFFFFFFF);
        refreshLayout.setHeaderView(headerView);
        // Only pull-down refresh is used; load-more stays off.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onPullingDown(TwinklingRefreshLayout refreshLayout, float fraction) {
                applyHeaderScale(fraction);
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Holds the cover at full size while refreshing, then asks the subclass to reload;
                // the subclass must call finishRefresh to end it.
                applyHeaderScale(1);
                onRefreshRequested();
            }

            @Override
            public void onFinishRefresh() {
                applyHeaderScale(0);
            }

            @Override
            public void onPullDownReleasing(TwinklingRefreshLayout refreshLayout, float fraction) {
                if (fraction < 1) {
                    applyHeaderScale(0);
                }
            }
        });
    }

    abstract void onRefreshRequested();

    @Override
    public void onClick(View view) {
        // Subclass handling runs first for every click, then the shared cases below; the nickname
        // and any unlisted id get no shared action.
        onViewClicked(view);
        Bundle args;
        switch (view.getId()) {
            case R.id.id_fans_con:
                args = new Bundle();
                args.putString("userId", getTargetUserId());
                ActivityNavigator.startActivity(getActivity(), FansActivity.class, args);
                break;
            case R.id.id_interest_con:
                args = new Bundle();
                args.putString("userId", getTargetUserId());
                ActivityNavigator.startActivity(getActivity(), InterestsActivity.class, args);
                break;
            case R.id.id_avatar:
                ActivityNavigator.startActivity(getActivity(), AlbumsActivity.class);
                break;
            case R.id.singer_level_box:
                args = new Bundle();
                args.putString("userId", getTargetUserId());
                args.putString("avatar", getAvatarUrl());
                ActivityNavigator.startActivity(getActivity(), SingerLevelActivity.class, args);
                break;
            case R.id.wealth_level_box:
                args = new Bundle();
                args.putString("userId", getTargetUserId());
                args.putString("avatar", getAvatarUrl());
                ActivityNavigator.startActivity(getActivity(), WealthLevelActivity.class, args);
                break;
            case R.id.id_verified_tv:
                ActivityNavigator.startActivity(getActivity(), AboutVerificationActivity.class);
                break;
        }
    }

    /**
     * Prefers the explicit userId, then the bound user's id; with neither, the started screens
     * receive an empty string as userId.
     */
    private String getTargetUserId() {
        if (ValidationUtils.isNonEmptyString(userId)) {
            return userId;
        } else if (user != null) {
            return user.getId();
        } else {
            return "";
        }
    }

    /**
     * Passes through user.getAvatar(), which loadAvatars treats as possibly null; returns an empty
     * string only when no user is bound.
     */
    private String getAvatarUrl() {
        if (user != null) {
            return user.getAvatar();
        } else {
            return "";
        }
    }

    public void finishRefresh() {
        // Ends the refresh animation and shrinks the cover back to its base height, mirroring
        // onFinishRefresh.
        refreshLayout.finishRefreshing();
        applyHeaderScale(0);
    }


    /**
     * height = minHeight + (width - minHeight) * fraction / 3. With width 1080 and minHeight 420
     * (140dp at 3x): fraction 0 gives 420, and fraction 1 gives 420 + 220 = 640. Nothing changes
     * when getContext() returns null.
     */
    public void applyHeaderScale(float fraction) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) coverWrapLayout.getLayoutParams();
        if (getContext() != null) {
            int width = ScreenUtil.getScreenWidth(getContext());
            int minHeight = DensityUtils.dp2px(getContext(), 140);
            // The cast truncates, e.g. with width 1080, minHeight 420 and fraction 0.25 the height
            // is 420 + 660 * 0.25 / 3 = 475.
            params.height = (int) (minHeight + (width - minHeight) * fraction / 1.5 * 0.5);
            // Width is reset to the full screen width on every call.
            params.width = ScreenUtil.getScreenWidth(getContext());
            coverWrapLayout.setLayoutParams(params);
        }
    }

    private void updateMaskAlpha(int verticalOffset) {
        if (maskFadeDistance == 0) {
            maskFadeDistance = DensityUtils.dp2px(getContext(), 100);
        }
        // Alpha grows from 0 at full expansion to 1 after 100dp of collapse, e.g. 300 px at 3x
        // density, so an offset of -150 gives 0.5.
        float maskAlpha = -verticalOffset / (float) (maskFadeDistance);
        maskLayout.setAlpha(maskAlpha);
    }

    private void setupTabs() {
        final Bundle args = new Bundle();
        // userId is read now, so the tabs keep whatever value it had when the list was first
        // filled, possibly null.
        args.putString("userId", userId);

        if (fragments.isEmpty()) {
            activityFragment = new UserActivityFragment();
            // On the own profile the activity and uploads tabs get no arguments, while the collabs
            // tab always receives the bundle.
            if (!isSelfProfile()) {
                activityFragment.setArguments(args);
            }
            fragments.add(activityFragment);

            worksFragment = new UserUploadsFragment();
            if (!isSelfProfile()) {
                worksFragment.setArguments(args);
            }
            fragments.add(worksFragment);

            collabsFragment = new MyCollabsFragment();
            collabsFragment.setArguments(args);
            fragments.add(collabsFragment);

            if (isSelfProfile()) {
                albumsFragment = new AlbumsFragment();
                fragments.add(albumsFragment);
            } else {
                userAlbumsFragment = new UserAlbumsFragment();
                userAlbumsFragment.setArguments(args);
                fragments.add(userAlbumsFragment);
            }
        }

        // Keeps two pages on each side alive, so with four tabs at most one page is outside that
        // window.
        viewPager.setOffscreenPageLimit(2);
        // Titles must stay in the same order as the fragments added above.
        tabStrip.setTitles(new String[]{getResources().getString(R.string.sp_Activity),
                getResources().getString(R.string.sp_Uploads),
                getResources().getString(R.string.sp_Invites),
                getResources().getString(R.string.sp_Photos)});
        // Returns the kept instances; FragmentPagerAdapter calls getItem only for positions not
        // yet attached in the child fragment manager.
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
        tabStrip.setViewPager(viewPager);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                // Each tab is told when it becomes selected; cases follow the list order, and
                // position 3 picks the albums fragment built for the same isSelfProfile value.
                switch (position) {
                    case 0:
                        activityFragment.onLoadComplete();
                        break;
                    case 1:
                        worksFragment.refresh();
                        break;
                    case 2:
                        collabsFragment.updateStatus(false);
                        break;
                    case 3:
                        if (isSelfProfile()) {
                            albumsFragment.updateStatusView(false);
                        } else {
                            userAlbumsFragment.updateEmptyState(false);
                        }
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(final int state) {
            }
        });
    }

    abstract void onViewClicked(View view);

    /**
     * user must not be null, since its getters are called directly, and the views must already be
     * bound by onCreateView.
     */
    public void bindUser(User user) {
        loadAvatars(user);
        setFollowerCount(user.getFollowerCount());
        setFollowingCount(user.getFollowingCount());
        setViewCount(user.getViewCount());
        setNickname(user.getNickName());
        setBirth(user.getBirth());
        setSex(user.getSex());
        loadLevelIcons(user.getHierarchyLogo(), user.getWealthHierarchyLogo());
        setSign(user.getSign());
        updateLocation(user);
        setVerified(user.getVerified());

        if (worksFragment != null) {
            // Uploads exclude chorus starts, e.g. 25 works with 5 chorus starts shows 20, while
            // the collabs tab is given the 5.
            worksFragment.setWorkCount(user.getWorkCount() - user.getWorkChorusStart());
        }
        if (collabsFragment != null) {
            collabsFragment.setChorusStart(user.getWorkChorusStart());
        }
        // Called last so the subclass sees the header fully filled.
        onDataLoaded();
    }

    /**
     * Nothing here sets the row back to visible, so once hidden it stays hidden for the life of
     * this view.
     */
    private void updateLocation(User user) {
        if (MainApplication.isRestrictedBuild) {
            locationBox.setVisibility(View.GONE);
            return;
        }
        // Other profiles hide the row when country and city are both empty; the own profile always
        // shows the text, even when both are empty.
        if (!isSelfProfile()) {
            if (!ValidationUtils.isNonEmptyString(user.getCountryName())
                    && !ValidationUtils.isNonEmptyString(user.getCityName())) {
                locationBox.setVisibility(View.GONE);
                return;
            } else {
                LocationChooseActivity.showLocation(getContext(), locationText, user.getCountryName(), user.getCityName());
            }
        } else {
            LocationChooseActivity.showLocation(getContext(), locationText, user.getCountryName(), user.getCityName());
        }
    }

    abstract void onDataLoaded();

    private void loadLevelIcons(String singerLogoFilePath, String wealthLogoFilePath) {
        // Both icons load straight from the given paths, with no placeholder.
        Glide.with(getContext()).load(singerLogoFilePath).into(singerLevelIcon);
        Glide.with(getContext()).load(wealthLogoFilePath).into(wealthLevelIcon);
    }

    public void loadDefaultAvatar() {
        // Public so subclasses can show the default image, cropped to a circle, when there is no
        // avatar.
        Glide.with(this).load(R.drawable.default_avatar) // 无照片时显示的默认图片
                .bitmapTransform(
                        new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(getContext())}
                ).into(avatarView);
    }

    private void loadAvatars(User user) {
        // With no avatar URL nothing is loaded, so both views keep whatever image they had.
        if (user.getAvatar() != null && !user.getAvatar().equals("")) {
            Glide.with(this)
                    .load(user.getAvatar())
                    .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(getActivity())})
                    .thumbnail(0.5f)
                    .placeholder(R.drawable.default_avatar_round)
                    .into(avatarView);

            // The cover uses the same avatar image, sized to a square as wide as the screen, while
            // the round avatar first shows a half-size thumbnail.
            int width = ScreenUtil.getScreenWidth(getContext());
            Glide.with(this)
                    .load(user.getAvatar())
                    .placeholder(R.drawable.bitmap_announcement)
                    .override(width, width)
                    .into(coverImage);
        }
    }

    public void setFollowerCount(int followerCount) {
        followersText.setText(CommonUtils.formatNumber(followerCount));
    }

    public void setFollowingCount(int followingCount) {
        followingText.setText(CommonUtils.formatNumber(followingCount));
    }

    public void setViewCount(int viewCount) {
        viewsText.setText(CommonUtils.formatNumber(viewCount));
    }

    private void setNickname(String nickName) {
        // A null or empty name falls back to the not-set string, shown both in the header and in
        // the collapsed mask title.
        if (nickName == null || nickName.equals(""))
            nickName = getString(R.string.sp_noset);
        nicknameText.setText(nickName);
        maskNicknameText.setText(nickName);
    }

    private void setBirth(String birth) {
        if (ValidationUtils.isNonEmptyString(birth)) {
            birthText.setVisibility(View.VISIBLE);
            // Shows the age worked out from the birth string, not the date itself.
            birthText.setText(MiscUtils.getAge(birth)+"");
        } else {
            birthText.setVisibility(View.GONE);
        }
    }

    private void setSex(String sex) {
        // A null sex leaves the icon as it was; any value other than "M" or "F" hides it.
        if (sex == null) return;
        if (sex.equals("M")) {
            sexIcon.setVisibility(View.VISIBLE);
            sexIcon.setImageDrawable(getResources().getDrawable(R.drawable.sex_man));
        } else if (sex.equals("F")) {
            sexIcon.setVisibility(View.VISIBLE);
            sexIcon.setImageDrawable(getResources().getDrawable(R.drawable.sex_female));
        } else {
            sexIcon.setVisibility(View.GONE);
        }
    }

    private void setSign(String sign) {
        // Text is set before the visibility check, so a null sign also clears the view.
        signText.setText(sign);
        if (sign == null || sign.isEmpty()) {
            signText.setVisibility(View.GONE);
        } else {
            signText.setVisibility(View.VISIBLE);
        }
    }

    private void setVerified(VerifiedBean verified) {
        // A verified user's names, joined with commas, become the badge text.
        if (verified == null || !verified.isVerified()) {
            verifiedLayout.setVisibility(View.GONE);
        } else {
            verifiedLayout.setVisibility(View.VISIBLE);
            String joinedName = CommonUtils.joinWithComma(verified.getNames());
            verifiedText.setText(joinedName);
        }
    }

    abstract void onUserChanged(Observable o, Object arg);

    abstract void initViews(View root);

    /**
     * new Handler() uses the calling thread's looper, so this must be called from a thread that
     * has one, such as the main thread.
     */
    public void expandAppBar() {
        // Runs 300 ms later on the looper of the calling thread and fully expands the app bar.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                appBarLayout.setExpanded(true);
            }
        }, 300);
    }
}
