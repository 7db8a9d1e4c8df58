/*
 * Switches tabs through selectTab, which adds each tab's fragment on first use, tagged with the
 * tab number. In one committed transaction it hides the other fragments and marks the matching
 * bottom view. TABS and TAB_VIEWS are parallel arrays, so index i of one belongs to index i of the
 * other. onCreate restores the selected tab, handles the launch intent and loads the counts.
 * MessageCountManager feeds those counts back through the Observer update to the badge, and
 * onNewIntent reruns the intent handling.
 */
package com.dalvotix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.dalvotix.MainApplication;
import com.dalvotix.bean.CommonInfo;
import com.dalvotix.common.CommonUtils;
import com.dalvotix.common.MessageCountManager;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.session.UserSession;
import com.dalvotix.ui.common.LoginProcedure;
import com.dalvotix.ui.common.PermissionActivity;
import com.dalvotix.ui.community.CommunityHomeFragment;
import com.dalvotix.ui.community.RankTabsFragment;
import com.dalvotix.ui.feed.NotificationFragment;
import com.dalvotix.ui.presenter.AdvertisementPresenter;
import com.dalvotix.ui.song.SongHomeFragment;
import com.dalvotix.ui.user.UserHomeFragment;
import com.midenix.songengine.utils.ValidationUtils;

import java.util.Observable;
import java.util.Observer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The app's home: five tabs, sing, community, the works' ranks, messages and me, each a fragment
 * made the first time it is shown. The messages and me tabs need a login. The intent can pick a tab and a page
 * in it ("redirectTo" community_me with "page" and "isTop", community_feed or local_records),
 * carry a push message's "type", "redirectTo" and "title", or a link to open. With
 * "location_enable" it asks for the device location once.
 */
public class MainActivity extends PermissionActivity implements View.OnClickListener, Observer {

    /**
     * These values double as fragment tags through String.valueOf, so changing one leaves
     * fragments restored under the old tag unmatched.
     */
    public static final int TAB_SING = 256;
    public static final int TAB_MESSAGE = 257;
    public static final int TAB_COMMUNITY = 258;
    public static final int TAB_ME = 259;
    public static final int TAB_RANK = 260;

    /**
     * Same order as TAB_VIEWS: onClick and selectTab pair position i in one array with position i
     * in the other.
     */
    private static final int[] TABS = {TAB_SING, TAB_COMMUNITY, TAB_RANK, TAB_MESSAGE, TAB_ME};
    private static final int[] TAB_VIEWS = {R.id.tab_sing, R.id.tab_community, R.id.tab_rank, R.id.tab_message, R.id.tab_me};

    /**
     * Written only when selectTab succeeds, and carried across recreation by onSaveInstanceState
     * and onCreate.
     */
    private int selectedTab;
    private TextView messageCountText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected boolean shouldRequestPermissions() {
        // False when the extra is absent, so the permission request only happens for launches that
        // ask for it.
        return getIntent().getBooleanExtra("location_enable", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (int id : TAB_VIEWS) {
            findViewById(id).setOnClickListener(this);
        }
        messageCountText = (TextView) findViewById(R.id.message_count);
        // Registered before updateMessageCount, so the badge shows the current total at once and
        // follows later changes; paired with deleteObserver in onDestroy.
        MessageCountManager.getInstance(this).addObserver(this);
        updateMessageCount();
        // On a fresh start this is TAB_SING; after recreation the saved tab is selected again, and
        // its restored fragment is found by tag, not added a second time.
        selectedTab = savedInstanceState != null ? savedInstanceState.getInt("selectedTab", TAB_SING) : TAB_SING;
        selectTab(selectedTab);
        // Runs after the initial tab is in place, so a redirect switches away from it.
        handleIntent(getIntent());
        if (!getIntent().getBooleanExtra("is_restart", false)) {
            new AdvertisementPresenter().showMainPageAd(this, getSupportFragmentManager());
        }
        loadCommonInfo();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first so later getIntent calls, such as shouldRequestPermissions, read
        // the new extras, not the launch ones.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selectedTab", selectedTab);
    }

    @Override
    protected void onDestroy() {
        MessageCountManager.getInstance(this).deleteObserver(this);
        super.onDestroy();
    }

    private void handleIntent(Intent intent) {
        // An intent without extras gets an empty Bundle, so each lookup below returns null and no
        // branch runs.
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        String redirectTo = extras.getString("redirectTo");
        if ("community_me".equals(redirectTo)) {
            // The me fragment gets the page arguments only when the tab opened at once; when a
            // login was needed first, the tab opens after it without them.
            if (selectTab(TAB_ME)) {
                ((UserHomeFragment) getTabFragment(TAB_ME)).updatePageArgs(extras);
            }
        } else if ("community_feed".equals(redirectTo)) {
            // community_feed and local_records target tabs that need no login, so after
            // selectTab's commitNow the fragment exists and the lookup finds it.
            selectTab(TAB_COMMUNITY);
            ((CommunityHomeFragment) getTabFragment(TAB_COMMUNITY)).selectFeedTab();
        } else if ("local_records".equals(redirectTo)) {
            selectTab(TAB_SING);
            ((SongHomeFragment) getTabFragment(TAB_SING)).showLocalRecordTab(this, extras);
        }

        // A push message opened the app: the application logs it as coming from here.
        String type = extras.getString("type");
        // Handed to the application's handler, so it is processed from the message queue after
        // this method returns; redirectTo may be null and is passed on as is.
        if (type != null) {
            Message message = Message.obtain();
            Bundle data = new Bundle();
            data.putString("type", type);
            data.putString("redirectTo", redirectTo);
            data.putString("title", extras.getString("title"));
            data.putString("source", "MainActivity");
            message.setData(data);
            MainApplication.getInstance().getHandler().sendMessage(message);
        }

        // A data URI on the intent is opened as a scheme link after any tab redirect above.
        if (intent.getData() != null) {
            CommonUtils.openSchemeUrl(intent.getData().toString(), this);
        }
    }

    /**
     * The unread counts and the push topics of a logged-in user, and the user's profile where the
     * session holds none (a sign-in on a new install), as the me tab fetches it.
     */
    private void loadCommonInfo() {
        // Nothing is fetched when logged out; the badge keeps whatever MessageCountManager already
        // holds.
        if (!UserSession.getInstance().isLoggedIn()) {
            return;
        }
        // The nickname check stands for the whole profile: any non-empty nickname skips the fetch,
        // whatever other fields are empty.
        if (!ValidationUtils.isNonEmptyString(UserSession.getInstance().getUser().getNickName())) {
            UserSession.getInstance().fetchCurrentUser(null, null);
        }
        // Requested on the io scheduler and handled on the main thread, since the result updates
        // MessageCountManager, whose observer here changes a view.
        ServiceManager.INS.getMideNixService().getCommonInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<CommonInfo>() {
                    @Override
                    protected void onResponse(ServerResponse<CommonInfo> response) throws Exception {
                        // A non-zero code or missing data leaves counts and topics untouched.
                        if (response.getCode() != 0 || response.getData() == null) {
                            return;
                        }
                        CommonInfo.FeedCountsBean counts = response.getData().getFeedCounts();
                        // Counts are set only when the feedCounts block is present, but topics are
                        // synced even without it.
                        if (counts != null) {
                            MessageCountManager.getInstance(MainActivity.this).setCounts(counts.getWorkComment(),
                                    counts.getWorkFavourite(), counts.getFollower(), counts.getGift());
                        }
                        MessageCountManager.syncTopics(response.getData().getBindTopics());
                    }
                }, new ErrorConsumer() {
                    // Empty: a failed request changes neither the badge nor the topics.
                    @Override
                    public void handleError(Throwable throwable) throws Exception {
                    }
                });
    }

    @Override
    public void update(Observable observable, Object data) {
        // The observable and data arguments are ignored; the total is read again from the manager.
        updateMessageCount();
    }

    private void updateMessageCount() {
        int total = MessageCountManager.getInstance(this).getTotal();
        // Zero or less hides the badge, but its text is still set: a total of 3 shows "3", a total
        // of 0 hides it.
        messageCountText.setVisibility(total > 0 ? View.VISIBLE : View.GONE);
        messageCountText.setText(String.valueOf(total));
    }

    @Override
    public void onClick(View v) {
        // A view that is not in TAB_VIEWS, if ever passed here, matches none and nothing happens.
        for (int i = 0; i < TAB_VIEWS.length; i++) {
            if (v.getId() == TAB_VIEWS[i]) {
                selectTab(TABS[i]);
            }
        }
    }

    private Fragment getTabFragment(int tab) {
        // Null until the tab has been shown once, since fragments are added only by selectTab.
        return getSupportFragmentManager().findFragmentByTag(String.valueOf(tab));
    }

    /**
     * Shows the tab, making its fragment the first time. A tab that needs a login asks for one
     * first and opens once it succeeds; until then it returns false and nothing changes.
     */
    private boolean selectTab(final int tab) {
        // The login callback re-enters selectTab with the same tab, which then passes this check;
        // meanwhile selectedTab and the visible fragment stay as they were.
        if ((tab == TAB_MESSAGE || tab == TAB_ME) && !UserSession.getInstance().isLoggedIn()) {
            LoginProcedure.INS.login(this, new LoginProcedure.Callback() {
                @Override
                public void onLoginSuccess() {
                    selectTab(tab);
                }
            });
            return false;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // One pass over every tab adds or shows the target, hides each other existing fragment,
        // and sets each bottom view's selected state: selecting TAB_RANK (index 2) selects
        // R.id.tab_rank and deselects the other four.
        for (int i = 0; i < TABS.length; i++) {
            Fragment fragment = getTabFragment(TABS[i]);
            if (TABS[i] == tab) {
                if (fragment == null) {
                    // Fragments are only added and hidden here, not removed, so each tab keeps its
                    // state after its first showing.
                    transaction.add(R.id.main_content, newTabFragment(tab), String.valueOf(tab));
                } else {
                    transaction.show(fragment);
                }
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
            findViewById(TAB_VIEWS[i]).setSelected(TABS[i] == tab);
        }
        // commitNow applies the change before returning, so handleIntent, openMessageWith and
        // openCommunityTopic can find the new fragment by tag right after.
        transaction.commitNow();
        selectedTab = tab;
        return true;
    }

    private static Fragment newTabFragment(int tab) {
        // TAB_SING and any unknown value fall to the default and get a SongHomeFragment.
        switch (tab) {
            case TAB_COMMUNITY:
                return new CommunityHomeFragment();
            case TAB_RANK:
                return new RankTabsFragment();
            case TAB_MESSAGE:
                return new NotificationFragment();
            case TAB_ME:
                return new UserHomeFragment();
            default:
                return new SongHomeFragment();
        }
    }

    public boolean isTabSelected(int tab) {
        return selectedTab == tab;
    }

    public void selectSingTab() {
        selectTab(TAB_SING);
    }

    /**
     * The page is applied only when the tab opened at once; after a login prompt the tab opens on
     * its default page.
     */
    public void openMessageWith(String page) {
        if (selectTab(TAB_MESSAGE)) {
            ((NotificationFragment) getTabFragment(TAB_MESSAGE)).selectPage(page);
        }
    }

    /**
     * Community needs no login, so its fragment exists after selectTab and the lookup returns it.
     */
    public void openCommunityTopic(String mainTab) {
        selectTab(TAB_COMMUNITY);
        ((CommunityHomeFragment) getTabFragment(TAB_COMMUNITY)).selectTabForPage(mainTab);
    }
}
