/*
 * Lets the user choose up to five people, either from their followings or from a remote name
 * search, and sends each one a collaboration invite for the CollabWork passed in the intent. Every
 * screen update goes through refreshView, which redraws from the state fields (listType, the
 * loading flags and the three user lists) and does nothing while the activity is not resumed.
 * Network callbacks run on the main thread, update those fields and then call refreshView.
 * sendInvites gathers one result per recipient and finishes a round when every id has answered. If
 * not every id has answered within a minute, it offers to retry the ones still pending.
 */
package com.dalvotix.ui.user;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.dalvotix.base.BaseActivity;
import com.dalvotix.bean.CollabsData;
import com.dalvotix.bean.FollowAbleUser;
import com.dalvotix.bean.UserListResponse;
import com.dalvotix.common.AnalyticsTracker;
import com.dalvotix.common.NetworkDialogs;
import com.dalvotix.im.ImAdapter;
import com.dalvotix.im.ImHelper;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.ormlite.model.User;
import com.dalvotix.session.Callback;
import com.dalvotix.songengine.widget.CommonDialog;
import com.dalvotix.ui.user.adapter.FollowSelectAdapter;
import com.dalvotix.ui.user.adapter.RemovableUserAdapter;
import com.dalvotix.utils.DialogUtil;
import com.dalvotix.utils.NetworkUtils;
import com.dalvotix.view.SearchBoxView;
import com.dalvotix.view.ToastUtil;
import com.midenix.songengine.utils.ValidationUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives remove events from the selected-users strip and toggle events from the main list. Both
 * adapters hold the same selectedUsers list, so changes made here show up once their data is
 * refreshed.
 */
public class CollabInviteActivity extends BaseActivity implements RemovableUserAdapter.RemoveListener, FollowSelectAdapter.ToggleListener {


    private SearchBoxView searchBox;
    private RecyclerView selectedList;
    private TextView userListName;
    private RecyclerView userList;
    private View noContent;
    private View fullLoading;

    private FollowSelectAdapter userListAdapter;
    private RemovableUserAdapter selectedAdapter;
    private CollabsData.CollabWork work;
    /**
     * Chooses which list refreshView renders; the search box's entry and done buttons switch it.
     */
    private UserListType listType = UserListType.following;

    private List<FollowAbleUser> followingUsers = new ArrayList<FollowAbleUser>();
    private List<FollowAbleUser> searchUsers = new ArrayList<FollowAbleUser>();
    /**
     * Shared with both adapters; onToggle caps it at five entries.
     */
    private List<FollowAbleUser> selectedUsers = new ArrayList<FollowAbleUser>();

    /**
     * True only between onResume and onPause; onResume redraws everything that changed while
     * hidden.
     */
    private boolean visible = false;
    private boolean followingLoading = false;
    private boolean searchLoading = false;
    /**
     * Holds the text of the most recent search; search callbacks compare against it to drop stale
     * replies.
     */
    private String searchQuery;
    /**
     * Created with the activity and used only for the invite timeout, which onDestroy cancels.
     */
    private final Handler handler = new Handler();

    private enum UserListType {
        following,
        search
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        work = (CollabsData.CollabWork) getIntent().getSerializableExtra("work");
        // Without a work there is nothing to invite to, so the activity closes before any view is
        // bound.
        if (work == null) {
            finish();
            return;
        }

        searchBox = (SearchBoxView) findViewById(R.id.search_box_view);
        selectedList = (RecyclerView) findViewById(R.id.selected_list);
        userListName = (TextView) findViewById(R.id.user_list_name);
        userList = (RecyclerView) findViewById(R.id.user_list);
        noContent = findViewById(R.id.no_content);
        fullLoading = findViewById(R.id.full_loading);

        // Five columns match the five-user cap, so the selected users fit in one row.
        selectedList.setLayoutManager(new GridLayoutManager(this, 5));
        selectedAdapter = new RemovableUserAdapter(this, selectedUsers, this);
        selectedList.setAdapter(selectedAdapter);

        userList.setLayoutManager(new LinearLayoutManager(this));
        userListAdapter = new FollowSelectAdapter(this, selectedUsers, this);
        userList.setAdapter(userListAdapter);

        searchBox.configure(true, getString(R.string.sp_search_by_username), getString(R.string.sp_done));
        searchBox.setListener(new SearchBoxView.SearchBoxListener() {
            @Override
            public void onCloseClick() {
                finish();
            }

            @Override
            public void onSendClick() {
                if (ValidationUtils.isNonEmptyCollection(selectedUsers)) {
                    if (!NetworkUtils.isNetworkAvailable(CollabInviteActivity.this)) {
                        NetworkDialogs.showNetworkToast(CollabInviteActivity.this);
                        return;
                    }

                    // The ids are copied into a new list because selectedUsers shrinks as sends
                    // succeed and sendInvites later trims its own list to the unanswered ids.
                    List<String> userIds = new ArrayList<>();
                    for (User user : selectedUsers) {
                        userIds.add(user.getId());
                    }
                    sendInvites(userIds);
                }
            }

            @Override
            public void onSearchEntryClick() {
                listType = UserListType.search;
                refreshView();
            }

            @Override
            public void onDoneClick() {
                listType = UserListType.following;
                refreshView();
            }

            @Override
            public void onKeywordChanged(String text) {

            }

            @Override
            public void onSearch(String text) {
                searchRemoteUsers(text);
            }

            @Override
            public void onNetworkUnavailable() {
                NetworkDialogs.showNetworkToast(CollabInviteActivity.this);
            }
        });

        // Starts loading at once; the result is drawn by refreshView once the activity is visible.
        loadFollowing();
    }

    @Override
    protected void onResume() {
        super.onResume();
        visible = true;
        refreshView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        visible = false;
    }

    @Override
    protected void onDestroy() {
        // Drops a pending invite timeout so its retry dialog cannot open after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_collab_invite;
    }

    @Override
    public void onRemove(FollowAbleUser user) {
        selectedUsers.remove(user);
        refreshView();
    }

    @Override
    public boolean onToggle(FollowAbleUser user, boolean selected) {
        if (!selected) {
            for (FollowAbleUser selectedUser : selectedUsers) {
                // Matching by id lets a user picked from one list be deselected from the other,
                // even when the objects differ. The break ends the loop right after the removal,
                // so the for-each iterator is never advanced over the modified list.
                if (selectedUser.getId().equals(user.getId())) {
                    selectedUsers.remove(selectedUser);
                    break;
                }
            }
        } else {
            // With five already selected, a sixth toggle shows a toast, returns false and leaves
            // the list unchanged.
            if (selectedUsers.size() >= 5) {
                ToastUtil.showCenteredToast(this, getString(R.string.invite_limit));
                return false;
            }

            selectedUsers.add(user);
        }

        refreshView();

        return true;
    }

    private void loadFollowing() {
        followingLoading = true;
        // The request runs on the io scheduler and both callbacks run on the main thread, so they
        // can touch views. Each path clears followingLoading, so the spinner does not stay up
        // after a failure.
        ServiceManager.INS.getMidenixServiceV4().getFollowings(1, 20).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ServerResponseConsumer<UserListResponse>() {

            @Override
            protected void onResponse(ServerResponse<UserListResponse> response) throws Exception {
                followingLoading = false;
                // A non-zero code keeps the previous list (empty at first), which then shows the
                // no-content view.
                if (response.getCode() == 0) {
                    followingUsers = response.getData().getUsers();
                }
                refreshView();
            }
        }, new ErrorConsumer() {

            @Override
            public void handleError(Throwable e) throws Exception {
                followingLoading = false;
                refreshView();
            }
        });
    }

    private void refreshView() {
        if (!visible) {
            return;
        }

        // Both overlays are hidden first, and updateList shows whichever one the current state
        // needs.
        fullLoading.setVisibility(View.GONE);
        noContent.setVisibility(View.GONE);

        if (listType == UserListType.following) {
            userListName.setText(R.string.sp_following);
            updateList(followingLoading, followingUsers);
        } else if (listType == UserListType.search) {
            userListName.setText(R.string.sp_suggested);
            updateList(searchLoading, searchUsers);
        }

        if (ValidationUtils.isNonEmptyCollection(selectedUsers)) {
            selectedList.setVisibility(View.VISIBLE);
            selectedAdapter.notifyDataSetChanged();
        } else {
            selectedList.setVisibility(View.GONE);
        }
    }

    /**
     * While loading, shows the spinner and leaves the adapter's rows as they are. Otherwise it
     * hands the list to the adapter and shows the no-content view when the list is null or empty.
     */
    private void updateList(boolean loading, List<FollowAbleUser> users) {
        if (loading) {
            fullLoading.setVisibility(View.VISIBLE);
            ImageView imageView = (ImageView) fullLoading.findViewById(R.id.iv_loading);
            if (imageView != null) {
                ((AnimationDrawable) imageView.getDrawable()).start();
            }
        } else {
            userListAdapter.setUsers(users);
            userListAdapter.notifyDataSetChanged();

            if (!ValidationUtils.isNonEmptyCollection(users)) {
                noContent.setVisibility(View.VISIBLE);
            }
        }
    }

    private void searchRemoteUsers(final String name) {
        // Earlier searches are not cancelled, but only the latest search may fill the list.
        searchQuery = name;
        searchLoading = true;
        // Old results are cleared and the spinner shown before the request, so a new query never
        // shows the previous query's rows.
        searchUsers.clear();
        refreshView();

        ServiceManager.INS.getMideNixService().searchFriends(name).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ServerResponseConsumer<UserListResponse>() {

            @Override
            protected void onResponse(ServerResponse<UserListResponse> response) throws Exception {
                // A reply for any query other than the one stored in searchQuery returns without
                // touching the loading flag or the list.
                if (name != searchQuery) {
                    return;
                }
                searchLoading = false;
                if (response.getCode() == 0) {
                    searchUsers = response.getData().getUsers();
                }
                refreshView();
            }
        }, new ErrorConsumer() {

            @Override
            public void handleError(Throwable e) throws Exception {
                if (name != searchQuery) {
                    return;
                }
                searchLoading = false;
                refreshView();
            }
        });
    }


    private void sendInvites(final List<String> userIds) {
        if (!ValidationUtils.isNonEmptyCollection(userIds)) {
            return;
        }

        final Dialog dialog = DialogUtil.showDialog(this, getString(R.string.sp_sending));
        // Keyed by recipient id, so a second callback for the same id overwrites its entry instead
        // of counting twice.
        final Map<String, Boolean> results = new HashMap<>();

        // done[0] means "this round is finished". Once it is true, any later callbacks of this
        // round are ignored.
        final boolean[] done = {false};
        ImHelper.INS.sendCollabInvites(this, work, userIds, new ImAdapter.OnImSendListener() {
            @Override
            public void onResult(String to, boolean success) {
                // After the round completes or times out, later callbacks for it are ignored.
                if (done[0]) {
                    return;
                }

                // A recipient leaves the selection once its send succeeded; a failed one stays
                // selected, so the next send retries it.
                for (FollowAbleUser user : selectedUsers) {
                    if (success && user.getId().equals(to)) {
                        selectedUsers.remove(user);
                        break;
                    }
                }

                results.put(to, success);

                // The round ends once the number of distinct answered ids reaches the number sent.
                // For example, with three ids it ends on the third distinct answer.
                done[0] = results.keySet().size() == userIds.size();
                if (done[0]) {
                    DialogUtil.dismissDialog(dialog);
                    // Once all results are in: a success toast, or a failure toast if any send failed.
                    ToastUtil.showCenteredToast(CollabInviteActivity.this, getString(results.containsValue(false) ? R.string.sp_send_fail : R.string.sp_send_success));
                    // The event is logged whenever a round completes, whichever toast was chosen.
                    AnalyticsTracker.logEvent("send_invite_chorus_success");
                    refreshView();
                }
            }
        });

        // If not every result has arrived within a minute, offer to retry the unanswered ones
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Marking the round done here makes any reply that arrives after the timeout
                // return early.
                if (!done[0]) {
                    done[0] = true;

                    DialogUtil.dismissDialog(dialog);
                    refreshView();

                    // Leaves only the unanswered ids. For example, if four were sent and three
                    // answered, a retry sends to the remaining one.
                    userIds.removeAll(results.keySet());
                    CommonDialog.create(getString(R.string.sp_send_fail), getString(R.string.sp_unsend_invite),
                            getString(R.string.sp_retry), getString(R.string.sp_cancel), new Callback<Object>() {
                                @Override
                                public void accept(Object o) {
                                    // The retry starts a new round with its own dialog, result
                                    // map, done flag and timeout.
                                    sendInvites(userIds);
                                }
                            }, null).show(getSupportFragmentManager(), null);
                }
            }
        }, 60 * 1000);
    }
}
