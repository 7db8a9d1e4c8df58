/*
 * Shows the logged-in user's own profile page. It binds the session user on create, resume and
 * unhide, and sends taps on the header buttons and rows to other activities. A pull-to-refresh
 * clears the flags in tabLoadState, posts a refresh event on RequestFinishNotifier and fetches the
 * user again. Each finish event then sets one flag, and finishRefresh runs once the user-info flag
 * and the flag of the selected tab are both set. Page arguments (which tab to open, whether to
 * expand the app bar) come through updatePageArgs and apply at once, or wait in extraArgs until
 * initViews builds the tab strip.
 */
package com.dalvotix.ui.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.karaoke.boomsing.R;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.common.event.RequestFinishNotifier;
import com.dalvotix.common.event.payload.CountedEvent;
import com.dalvotix.ormlite.model.User;
import com.dalvotix.session.Callback;
import com.dalvotix.session.FlagSettings;
import com.dalvotix.session.UserSession;
import com.midenix.songengine.utils.ValidationUtils;

import java.util.Observable;
import java.util.Observer;

public class UserHomeFragment extends UserProfileFragment {
    /**
     * Value of the "page" argument that selects tab index 1; any other page value gives tab 0.
     */
    public static String pageUploads = "page_uploads";
    private ImageView settingButton;
    private ImageView openProfileButton;
    private RelativeLayout libraryLayout;
    private RelativeLayout recordingLayout;
    private RelativeLayout coinsLayout;
    private RelativeLayout downloadLayout;
    /**
     * Kept in a field so that onDestroyView removes the same instance it registered.
     */
    private Observer loadFinishObserver;

    /**
     * Holds one flag per finished request: flag one is user info, and flags two to five are the
     * activity, uploads, invites and photos requests, which match tab indexes 0 to 3. It is only
     * created in initViews, so onRequestFinished and onRefreshRequested rely on initViews having
     * run.
     */
    private FlagSettings tabLoadState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The page always shows the session user, read before any view is built.
        userId = UserSession.getInstance().getUserId();
        user = UserSession.getInstance().getUser();
    }

    @Override
    public int getLayoutId() {
        return R.layout.user_home_fragment;
    }

    @Override
    public void initViews(View view) {
        settingButton = (ImageView) view.findViewById(R.id.settingBtn);
        openProfileButton = (ImageView) view.findViewById(R.id.id_openProfile);
        libraryLayout = (RelativeLayout) view.findViewById(R.id.id_libray_rl);
        recordingLayout = (RelativeLayout) view.findViewById(R.id.id_recording_rl);
        coinsLayout = (RelativeLayout) view.findViewById(R.id.id_coins_rl);
        downloadLayout = (RelativeLayout) view.findViewById(R.id.id_download_rl);

        // All six views send clicks to this fragment, and onViewClicked tells them apart by view
        // id.
        settingButton.setOnClickListener(this);
        openProfileButton.setOnClickListener(this);
        libraryLayout.setOnClickListener(this);
        recordingLayout.setOnClickListener(this);
        coinsLayout.setOnClickListener(this);
        downloadLayout.setOnClickListener(this);
        tabLoadState=new FlagSettings();
        // This observer receives every string posted on RequestFinishNotifier. onRequestFinished only
        // reacts to the known finish names.
        loadFinishObserver = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                if (arg instanceof String) {
                    String payload = (String)arg;
                    if(ValidationUtils.isNonEmptyString(payload)) {
                        onRequestFinished(payload);
                    }
                }
            }
        };
        // Registered on each view creation and removed again in onDestroyView, so a rebuilt view
        // does not leave an earlier observer behind.
        RequestFinishNotifier.getInstance().addObserver(loadFinishObserver);

        // pageArgsPending is still true when updatePageArgs ran before the tab strip existed. The pending
        // tab index and scroll-to-top are applied here, and then the flag is cleared.
        if (pageArgsPending) {
            // For example, extraArgs with page "page_uploads" opens the strip on tab 1.
            tabStrip.setViewPager(viewPager, getTabIndexFromArgs(extraArgs));
            handleTopArgs(extraArgs);
            pageArgsPending = false;
        }
        else {
            tabStrip.setViewPager(viewPager);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The app bar is expanded again every time the page resumes.
        expandAppBar();

        User currentUser = UserSession.getInstance().getUser();
        // A session user with a nonempty nickname is bound at once. Otherwise the user is fetched
        // and bound in the callback, and null is passed as the second callback.
        if (currentUser != null && ValidationUtils.isNonEmptyString(currentUser.getNickName())) {
            bindUser(currentUser);
        }
        else {
            UserSession.getInstance().fetchCurrentUser(new Callback<User>() {
                @Override
                public void accept(User user) {
                    bindUser(user);
                }
            }, null);
        }
    }

    @Override
    public void onDestroyView() {
        // Set before the view goes, so that later updatePageArgs calls keep their args pending
        // instead of touching this tab strip.
        viewDestroyed=true;
        RequestFinishNotifier.getInstance().deleteObserver(loadFinishObserver);
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            // Rereads the session user each time the fragment is shown again. A null user leaves
            // the previous binding on screen.
            user = UserSession.getInstance().getUser();
            if (user != null) {
                bindUser(user);
            }
        }
    }
    
    @Override
    public void onAppBarOffset(int verticalOffset, int range) {
        // XXX: Empty operation for home page.
    }

    @Override
    public void onRefreshRequested() {
        // The flags are cleared first, so finish events from earlier loads cannot end this refresh
        // early.
        tabLoadState.setAllFlags(false);
        // Observers reload on this event. UserUploadsFragment answers with
        // EVENT_TYPE_UPLOADS_FINISH_REQUEST, which sets flag three.
        RequestFinishNotifier.getInstance().post(RequestFinishNotifier.EVENT_TYPE_REFRESH);
        UserSession.getInstance().fetchCurrentUser(new Callback<User>() {
            @Override
            public void accept(User user) {
                bindUser(user);
                // The success and failure callbacks both mark user info as finished, stop the
                // refresh animation and reset the header scale to 0. A failed user fetch therefore
                // still counts toward ending the refresh.
                onRequestFinished("event_userinfo");
                refreshLayout.finishRefreshing();
                applyHeaderScale(0f);
            }
        }, new Callback<User>() {
            @Override
            public void accept(User user) {
                onRequestFinished("event_userinfo");
                refreshLayout.finishRefreshing();
                applyHeaderScale(0f);
            }
        });
    }

    @Override
    public boolean isSelfProfile() {
        return true;
    }

    @Override
    public void onViewClicked(View view) {
        // The avatar opens the albums screen; every other matched id opens the screen for its
        // button or row, and an unmatched id does nothing.
        if (view.getId() == R.id.id_avatar) {
            ActivityNavigator.startActivity(getActivity(), AlbumsActivity.class);
        }
        else if (view.getId() == R.id.settingBtn) {
            ActivityNavigator.startActivity(getActivity(), SettingHomeActivity.class);
        }
        else if (view.getId() == R.id.id_openProfile) {
            ActivityNavigator.startActivity(getActivity(), ProfileHomeActivity.class);
        }
        else if (view.getId() == R.id.id_libray_rl) {
            ActivityNavigator.startActivity(getActivity(), AccompanimentActivity.class);
        }
        else if (view.getId() == R.id.id_recording_rl) {
            ActivityNavigator.startActivity(getActivity(), LocalRecordActivity.class);
        }
        else if (view.getId() == R.id.id_coins_rl) {
            ActivityNavigator.startActivity(getActivity(), CoinsActivity.class);

        }
        else if (view.getId() == R.id.id_download_rl) {
            ActivityNavigator.startActivity(getActivity(), WorkDownloadActivity.class);
        }
    }

    @Override
    public void onUserChanged(Observable observable, Object arg) {
        // Only a CountedEvent whose label equals the session user's id counts as a profile view. A
        // null user yields an empty id, which never passes the check.
        if (arg instanceof CountedEvent) {
            CountedEvent countedEvent = (CountedEvent)arg;
            String userId ;
            if(UserSession.getInstance().getUser()!=null){
                userId = UserSession.getInstance().getUser().getId();
            }else{
                userId = "";
            }

            if (ValidationUtils.isNonEmptyString(userId) && userId.equals(countedEvent.getLabel())) {
                // The session user object is changed in place and the shown count is then set from
                // it, so for example 41 becomes 42.
                UserSession.getInstance().getUser().setViewCount(UserSession.getInstance().getUser().getViewCount() + 1);
                setViewCount(UserSession.getInstance().getUser().getViewCount());
            }
        }
    }

    @Override
    public void onDataLoaded() {
    }
    /**
     * Sets the flag for the event, then checks whether the selected tab's refresh can end. On tab
     * 1, for example, event_userinfo followed by the uploads event sets flags one and three and
     * calls finishRefresh. An activity event alone does nothing on that tab. Unknown names set no
     * flag but still run the check.
     */
    private void onRequestFinished(String event){
        if(event.equals("event_userinfo")){
            tabLoadState.setFlagOne(true);
        }else if(event.equals(RequestFinishNotifier.EVENT_TYPE_ACTIVITY_FINISH_REQUEST)){
            tabLoadState.setFlagTwo(true);
        }else if(event.equals(RequestFinishNotifier.EVENT_TYPE_UPLOADS_FINISH_REQUEST)){
            tabLoadState.setFlagThree(true);
        }else if(event.equals(RequestFinishNotifier.EVENT_TYPE_INVITES_FINISH_REQUEST)){
            tabLoadState.setFlagFour(true);
        }else if(event.equals(RequestFinishNotifier.EVENT_TYPE_PHOTOS_FINISH_REQUEST)){
            tabLoadState.setFlagFive(true);
        }
        // Tab indexes outside 0 to 3 match no branch, so no refresh ends from here.
        if(tabStrip.getTabIndex()==0){
            if(tabLoadState.getFlagOne()&&tabLoadState.getFlagTwo()){
                finishRefresh();
            }
        }
        else if(tabStrip.getTabIndex()==1){
            if(tabLoadState.getFlagOne()&&tabLoadState.getFlagThree()){
                finishRefresh();
            }
        }
        else if(tabStrip.getTabIndex()==2){
            if(tabLoadState.getFlagOne()&&tabLoadState.getFlagFour()){
                finishRefresh();
            }
        }
        else if(tabStrip.getTabIndex()==3){
            if(tabLoadState.getFlagOne()&&tabLoadState.getFlagFive()){
                finishRefresh();
            }
        }
    }

    /**
     * Expands the app bar only when isTop is present and true; null args or a missing key do
     * nothing.
     */
    private void handleTopArgs(Bundle arguments) {
        if (arguments == null) {
            return;
        }
        if (arguments.containsKey("isTop") && arguments.getBoolean("isTop")) {
            expandAppBar();
        }
    }

    public void updatePageArgs(Bundle args) {
        // When the tab strip exists and viewDestroyed is false, the args apply at once and
        // pageArgsPending is cleared. Otherwise pageArgsPending stays true so initViews can apply them.
        pageArgsPending = true;
        extraArgs = args;
        if (tabStrip != null&&!viewDestroyed) {
            pageArgsPending=false;
            tabStrip.setTabIndex(getTabIndexFromArgs(extraArgs));
            handleTopArgs(extraArgs);
        }
    }

    /**
     * Null args give tab 0. Otherwise a "page" equal to pageUploads gives 1, and any other value
     * gives 0.
     */
    private int getTabIndexFromArgs(Bundle args) {
        if (args == null) {
            return 0;
        }

        if (args.getString("page").equals(pageUploads))
            return 1;
        else
            return 0;
    }
}
